/*
 * Inflates popup_custom into itself, fills in the title and message, and wires both buttons to
 * close the popup through DialogBuilder. Only Confirm then calls the single stored listener.
 */
package com.eldara.base.view.custom;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldara.im.chat.R;

import unnamed.DialogBuilder;

/** A confirm popup with a title, a message, Cancel and a red Confirm; either closes it. */
public class CustomPopup extends FrameLayout {

    public interface OnConfirmClickListener {
        void onConfirmClick();
    }

    /**
     * Protected so subclasses can recolour or relabel the Confirm button.
     */
    protected final TextView confirmView;
    private OnConfirmClickListener listener;

    public CustomPopup(Context context, String title, String content) {
        super(context);
        inflate(context, R.layout.popup_custom, this);
        ((TextView) findViewById(R.id.popup_title_tv)).setText(title);
        ((TextView) findViewById(R.id.popup_content_tv)).setText(content);
        confirmView = findViewById(R.id.popup_confirm_tv);
        findViewById(R.id.popup_cancel_tv).setOnClickListener(v -> DialogBuilder.dismiss(this));
        // The popup closes first, then the listener runs. The listener is read at click time, so
        // it may be set after show().
        confirmView.setOnClickListener(v -> {
            DialogBuilder.dismiss(this);
            if (listener != null) {
                listener.onConfirmClick();
            }
        });
    }

    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        this.listener = listener;
    }
}
