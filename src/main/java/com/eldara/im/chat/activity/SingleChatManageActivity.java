/*
 * Builds, but does not start, the Intent for this settings screen, leaving the launch to the
 * caller; HeaderOnlyActivity supplies the screen and this class only its title.
 */
package com.eldara.im.chat.activity;

import android.content.Context;
import android.content.Intent;

import com.eldara.base.activity.HeaderOnlyActivity;
import com.eldara.im.chat.R;

/** The settings of a one-to-one or file-helper chat: only navigated to from this module, which gives it its launcher and a titled header. */
public class SingleChatManageActivity extends HeaderOnlyActivity {

    /**
     * The short form is for ordinary chats: it passes isFileHelper as false.
     */
    public static Intent createIntent(Context context, String chatId, String chatName, String chatAvatar, boolean friendDisabled) {
        return createIntent(context, chatId, chatName, chatAvatar, friendDisabled, false);
    }

    public static Intent createIntent(Context context, String chatId, String chatName, String chatAvatar, boolean friendDisabled,
                                      boolean isFileHelper) {
        // Every extra is chained onto the same Intent under its parameter's name, so both
        // overloads produce identical keys.
        return new Intent(context, SingleChatManageActivity.class).putExtra("chatId", chatId).putExtra("chatName", chatName)
                .putExtra("chatAvatar", chatAvatar).putExtra("friendDisabled", friendDisabled).putExtra("isFileHelper", isFileHelper);
    }

    @Override
    protected int titleRes() {
        return R.string.chat_manage;
    }
}
