/*
 * Confirms sharing a QR code using the shared forward title and the QR-share text. It fills the
 * same horizontal target list as the forward popup through MessageForwardConfirmPopup.showTargets,
 * so its layout needs popup_targets_rv.
 */
package com.eldara.im.chat.pop;

import android.content.Context;

import com.eldara.base.view.custom.CustomRightBluePopup;
import com.eldara.im.chat.R;
import com.eldara.imsdk.contact.bean.SecondNode;

import java.util.List;

/** Asks before sending the QR code image to the targets. */
public class QrShareConfirmPopup extends CustomRightBluePopup {

    public QrShareConfirmPopup(Context context, List<SecondNode> targets) {
        super(context, context.getString(R.string.chat_forward_confirm_title), context.getString(R.string.chat_share_qr_confirm));
        MessageForwardConfirmPopup.showTargets(this, targets);
    }
}
