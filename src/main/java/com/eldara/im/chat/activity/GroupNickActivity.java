/*
 * Starts a HeaderOnlyActivity screen with the chat id, the current nickname and an isRequired flag
 * as extras; the header takes its title from group_nick.
 */
package com.eldara.im.chat.activity;

import android.content.Context;
import android.content.Intent;

import com.eldara.base.activity.HeaderOnlyActivity;
import com.eldara.im.chat.R;

/** The user's nickname in a group: only navigated to from this module, which gives it its launcher and a titled header. */
public class GroupNickActivity extends HeaderOnlyActivity {

    /**
     * The keys match the parameter names exactly, so a reader must use chatId, nickName and
     * isRequired.
     */
    public static void start(Context context, String chatId, String nickName, boolean isRequired) {
        Intent intent = new Intent(context, GroupNickActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("nickName", nickName);
        intent.putExtra("isRequired", isRequired);
        context.startActivity(intent);
    }

    @Override
    protected int titleRes() {
        return R.string.group_nick;
    }
}
