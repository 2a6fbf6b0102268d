/*
 * Starts a HeaderOnlyActivity screen for one group, carrying the chat id, the user's role and nine
 * on/off settings as extras; the only behaviour this class adds is the header's title.
 */
package com.eldara.im.chat.activity;

import android.content.Context;
import android.content.Intent;

import com.eldara.base.activity.HeaderOnlyActivity;
import com.eldara.im.chat.R;

/** Group management: only navigated to from this module, which gives it its launcher and a titled header. */
public class GroupChatManageActivity extends HeaderOnlyActivity {

    /**
     * Every value goes into the Intent under its parameter's exact name, including the spelling
     * msgNoPromt, so a reader fetching the extras must use the same keys; the booleans pass
     * through unchanged.
     */
    public static void start(Context context, String chatId, int groupRole, boolean msgNoPromt, boolean privateChat, boolean needVerify, boolean netCall, boolean messageInform, boolean showHistory, boolean showQrCode, boolean activeEnabled) {
        Intent intent = new Intent(context, GroupChatManageActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("groupRole", groupRole);
        intent.putExtra("msgNoPromt", msgNoPromt);
        intent.putExtra("privateChat", privateChat);
        intent.putExtra("needVerify", needVerify);
        intent.putExtra("netCall", netCall);
        intent.putExtra("messageInform", messageInform);
        intent.putExtra("showHistory", showHistory);
        intent.putExtra("showQrCode", showQrCode);
        intent.putExtra("activeEnabled", activeEnabled);
        context.startActivity(intent);
    }

    @Override
    protected int titleRes() {
        return R.string.group_manage;
    }
}
