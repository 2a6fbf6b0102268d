/*
 * Builds a popup view with open, forward and cancel rows from popup_file_action. Each row first
 * closes the dialog holding this view through DialogBuilder.dismiss; open and forward then call
 * the listener. setOnActionListener must therefore be called before the popup is shown, since the
 * click handlers read the listener at tap time without a null check.
 */
package com.eldara.im.chat.pop;

import android.content.Context;
import android.widget.FrameLayout;

import com.eldara.im.chat.R;

import unnamed.DialogBuilder;

/** The "more" actions of a file: open it, or forward its message; Cancel closes. */
public class FileDetailActionPop extends FrameLayout {

    public interface OnActionListener {
        void onOpen();

        void onForward();
    }

    private OnActionListener listener;

    public FileDetailActionPop(Context context) {
        super(context);
        inflate(context, R.layout.popup_file_action, this);
        findViewById(R.id.action_open_tv).setOnClickListener(v -> {
            DialogBuilder.dismiss(this);
            listener.onOpen();
        });
        findViewById(R.id.action_forward_tv).setOnClickListener(v -> {
            DialogBuilder.dismiss(this);
            listener.onForward();
        });
        findViewById(R.id.action_cancel_tv).setOnClickListener(v -> DialogBuilder.dismiss(this));
    }

    public FileDetailActionPop setOnActionListener(OnActionListener listener) {
        this.listener = listener;
        return this;
    }
}
