/*
 * Packs a chat's id, avatar and three flags into an Intent and starts this screen;
 * HeaderOnlyActivity supplies the screen, and this class adds only the header's title.
 */
package com.eldara.im.chat.activity;

import android.content.Context;
import android.content.Intent;

import com.eldara.base.activity.HeaderOnlyActivity;
import com.eldara.im.chat.R;

/** Search in a chat's history: only navigated to from this module, which gives it its launcher and a titled header. */
public class ChatHistoryActivity extends HeaderOnlyActivity {

    /**
     * Each value is stored under its parameter's exact name, so whatever reads the extras must ask
     * for those same keys.
     */
    public static void start(Context context, String chatId, String avatar, boolean isGroupChat, boolean isFileHelper, boolean closeSearchUser) {
        Intent intent = new Intent(context, ChatHistoryActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("avatar", avatar);
        intent.putExtra("isGroupChat", isGroupChat);
        intent.putExtra("isFileHelper", isFileHelper);
        intent.putExtra("closeSearchUser", closeSearchUser);
        context.startActivity(intent);
    }

    @Override
    protected int titleRes() {
        return R.string.chat_history;
    }
}
