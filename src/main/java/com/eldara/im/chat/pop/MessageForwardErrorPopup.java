/*
 * Inflates popup_forward_error and wires its three buttons. Each click closes the dialog through
 * close() and then calls the matching listener method. The confirm button is visible only when
 * hasSendableTargets is true, so onConfirmClick can only come from a tap in that case.
 */
package com.eldara.im.chat.pop;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.eldara.im.chat.R;

import unnamed.DialogBuilder;

/**
 * Tells that some targets can't take the forward. Back (onRetry) returns to the picker, Details
 * (onCancelClick) lists why, and while some targets can still take it, "Send to the others"
 * (onConfirmClick) goes on without the refused ones.
 */
public class MessageForwardErrorPopup extends FrameLayout {

    public interface ConfirmListener {
        void onRetry();

        void onConfirmClick();

        void onCancelClick();
    }

    private ConfirmListener listener;

    public MessageForwardErrorPopup(Context context, boolean hasSendableTargets) {
        super(context);
        inflate(context, R.layout.popup_forward_error, this);
        View confirm = findViewById(R.id.forward_error_confirm_tv);
        confirm.setVisibility(hasSendableTargets ? VISIBLE : GONE);
        confirm.setOnClickListener(v -> close().onConfirmClick());
        findViewById(R.id.forward_error_retry_tv).setOnClickListener(v -> close().onRetry());
        findViewById(R.id.forward_error_details_tv).setOnClickListener(v -> close().onCancelClick());
    }

    /**
     * Dismisses first and returns the listener, so each click handler is one chained call. The
     * listener is read at tap time, so setOnConfirmClickListener may run after construction but
     * must run before any tap.
     */
    private ConfirmListener close() {
        DialogBuilder.dismiss(this);
        return listener;
    }

    public void setOnConfirmClickListener(ConfirmListener listener) {
        this.listener = listener;
    }
}
