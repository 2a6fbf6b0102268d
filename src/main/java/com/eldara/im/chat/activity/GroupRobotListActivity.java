/*
 * Starts a HeaderOnlyActivity screen for one group's robots, identified only by the chat id extra;
 * the header's title comes from group_robots.
 */
package com.eldara.im.chat.activity;

import android.content.Context;
import android.content.Intent;

import com.eldara.base.activity.HeaderOnlyActivity;
import com.eldara.im.chat.R;

/** The group's robots: only navigated to from this module, which gives it its launcher and a titled header. */
public class GroupRobotListActivity extends HeaderOnlyActivity {

    public static void start(Context context, String chatId) {
        Intent intent = new Intent(context, GroupRobotListActivity.class);
        // This is stored under "chatId", the same key that the other group screens in this package
        // use.
        intent.putExtra("chatId", chatId);
        context.startActivity(intent);
    }

    @Override
    protected int titleRes() {
        return R.string.group_robots;
    }
}
