/*
 * Opens the complaint screen for a chat with its launch extras and titles it complain.
 */
package com.eldara.base.activity.complain;

import android.content.Context;
import android.content.Intent;

import com.eldara.base.activity.HeaderOnlyActivity;
import com.eldara.im.chat.R;

/** A complaint about a chat: only navigated to from this module, which gives it its launcher and a titled header. */
public class ComplainActivity extends HeaderOnlyActivity {

    /**
     * Puts chatId and type under those same keys. No new-task flag is added, so context should be
     * an Activity.
     */
    public static void start(Context context, String chatId, String type) {
        Intent intent = new Intent(context, ComplainActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int titleRes() {
        return R.string.complain;
    }
}
