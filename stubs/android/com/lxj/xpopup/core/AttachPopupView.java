/*
 * Stand-in for XPopup's AttachPopupView (XPopup is not served here): the type of a popup shown
 * beside the view it belongs to. This project's DialogBuilder hosts it (attachView places it).
 */
package com.lxj.xpopup.core;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Unlike XPopup's AttachPopupView, which places itself beside its anchor view, this stub adds
 * nothing to a plain FrameLayout.
 */
public class AttachPopupView extends FrameLayout {

    public AttachPopupView(Context context) {
        super(context);
    }
}
