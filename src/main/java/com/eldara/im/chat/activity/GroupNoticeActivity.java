/*
 * Opens a HeaderOnlyActivity screen for writing or editing a group notice, passing the chat id,
 * the user's group role and the notice itself as extras.
 */
package com.eldara.im.chat.activity;

import android.content.Context;
import android.content.Intent;

import com.eldara.base.activity.HeaderOnlyActivity;
import com.eldara.im.chat.R;

/** The group notice editor: only navigated to from this module, which gives it its launcher and a titled header. */
public class GroupNoticeActivity extends HeaderOnlyActivity {

    /** noticeJson and noticeId are "" for a new notice. */
    public static void startEditor(Context context, String chatId, int groupRole, String noticeJson, String noticeId) {
        Intent intent = new Intent(context, GroupNoticeActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("groupRole", groupRole);
        // Because a new notice passes "" rather than null, getStringExtra returns "" for it.
        intent.putExtra("noticeJson", noticeJson);
        intent.putExtra("noticeId", noticeId);
        context.startActivity(intent);
    }

    @Override
    protected int titleRes() {
        return R.string.group_notice_editor;
    }
}
