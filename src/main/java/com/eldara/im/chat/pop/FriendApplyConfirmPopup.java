/*
 * Reuses the base blue confirm popup with the add-friend title and confirmation text.
 * setOnConfirmListener forwards to the base setter and returns this, so creation and listener can
 * be chained.
 */
package com.eldara.im.chat.pop;

import android.content.Context;

import com.eldara.base.view.custom.CustomRightBluePopup;
import com.eldara.im.chat.R;

/** Asks before sending a friend request. */
public class FriendApplyConfirmPopup extends CustomRightBluePopup {

    public FriendApplyConfirmPopup(Context context) {
        super(context, context.getString(R.string.chat_add_friend), context.getString(R.string.chat_add_friend_confirm));
    }

    public FriendApplyConfirmPopup setOnConfirmListener(OnConfirmClickListener listener) {
        setOnConfirmClickListener(listener);
        return this;
    }
}
