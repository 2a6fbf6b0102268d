/*
 * Opens a group's QR code screen with its launch extras and titles it qr_code.
 */
package com.eldara.base.activity;

import android.content.Context;
import android.content.Intent;

import com.eldara.im.chat.R;

/** A group's QR code: only navigated to from this module, which gives it its launcher and a titled header. */
public class QrCodeActivity extends HeaderOnlyActivity {

    /**
     * Puts the three values under the keys chatId, groupName and avatar. No new-task flag is
     * added, so context should be an Activity.
     */
    public static void start(Context context, String chatId, String groupName, String avatar) {
        Intent intent = new Intent(context, QrCodeActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("groupName", groupName);
        intent.putExtra("avatar", avatar);
        context.startActivity(intent);
    }

    @Override
    protected int titleRes() {
        return R.string.qr_code;
    }
}
