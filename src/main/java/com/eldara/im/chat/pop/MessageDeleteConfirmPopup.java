/*
 * Shows the base confirm popup for deletion and picks one of two confirmation texts by forBoth.
 * The listener setter adapts the base no-argument confirm callback: on confirm it reports the
 * forBoth value fixed at construction. The isChecked argument is therefore always that constructor
 * flag.
 */
package com.eldara.im.chat.pop;

import android.content.Context;

import com.eldara.base.view.custom.CustomPopup;
import com.eldara.im.chat.R;

/** Asks before deleting messages; forBoth: they go from the other side's chat too, which the text says. */
public class MessageDeleteConfirmPopup extends CustomPopup {

    public interface OnDeleteConfirmListener {
        void onConfirm(boolean isChecked);
    }

    private final boolean forBoth;

    public MessageDeleteConfirmPopup(Context context, boolean forBoth) {
        super(context, context.getString(R.string.chat_action_delete),
                context.getString(forBoth ? R.string.chat_delete_confirm_both : R.string.chat_delete_confirm));
        this.forBoth = forBoth;
    }

    public void setOnConfirmClickListener(OnDeleteConfirmListener listener) {
        setOnConfirmClickListener(() -> listener.onConfirm(forBoth));
    }
}
