/*
 * Confirms sending a contact card with the shared forward title, the recommend text with
 * recommendName filled into its format argument, and the target row built by
 * MessageForwardConfirmPopup.showTargets.
 */
package com.eldara.im.chat.pop;

import android.content.Context;

import com.eldara.base.view.custom.CustomRightBluePopup;
import com.eldara.im.chat.R;
import com.eldara.imsdk.contact.bean.SecondNode;

import java.util.List;

/** Asks before sending a friend's card to the targets. */
public class RecommendFriendConfirmPopup extends CustomRightBluePopup {

    public RecommendFriendConfirmPopup(Context context, String recommendName, List<SecondNode> targets) {
        super(context, context.getString(R.string.chat_forward_confirm_title),
                context.getString(R.string.chat_recommend_confirm, recommendName));
        MessageForwardConfirmPopup.showTargets(this, targets);
    }
}
