/*
 * Starts a HeaderOnlyActivity screen for one group's name and avatar, passed as three string
 * extras named after the parameters, and sets the header's title.
 */
package com.eldara.im.chat.activity;

import android.content.Context;
import android.content.Intent;

import com.eldara.base.activity.HeaderOnlyActivity;
import com.eldara.im.chat.R;

/** The group's name and avatar editor: only navigated to from this module, which gives it its launcher and a titled header. */
public class GroupInfoActivity extends HeaderOnlyActivity {

    /**
     * Any of the strings may be null; putExtra stores the null and the reader then gets null back.
     */
    public static void start(Context context, String chatId, String groupName, String avatar) {
        Intent intent = new Intent(context, GroupInfoActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("groupName", groupName);
        intent.putExtra("avatar", avatar);
        context.startActivity(intent);
    }

    @Override
    protected int titleRes() {
        return R.string.group_info;
    }
}
