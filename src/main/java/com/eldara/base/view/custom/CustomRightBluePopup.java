/*
 * Recolours the confirm popup's Confirm button to colorPrimary, optionally with a label of its
 * own.
 */
package com.eldara.base.view.custom;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.eldara.im.chat.R;

/** The confirm popup with a blue (not destructive) Confirm, which may carry its own text. */
public class CustomRightBluePopup extends CustomPopup {

    public CustomRightBluePopup(Context context, String title, String content) {
        super(context, title, content);
        confirmView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    /**
     * confirmText comes before title and content, and all three are Strings, so swapped arguments
     * still compile. Chaining to the first constructor keeps the blue colour.
     */
    public CustomRightBluePopup(Context context, String confirmText, String title, String content) {
        this(context, title, content);
        confirmView.setText(confirmText);
    }
}
