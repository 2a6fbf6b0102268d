/*
 * Reports the result of clearing a group chat's history. It shows a success or failure toast using
 * the activity's strings, then records the outcome on the activity, whose finish returns it as
 * "isClearHistory".
 */
package com.eldara.im.chat.activity;

import com.eldara.im.chat.R;

import unnamed.ChatHistoryManager;
import unnamed.ToastUtil;

public class ClearHistoryCallback implements ChatHistoryManager.Callback {
    private final GroupChatSettingActivity activity;

    public ClearHistoryCallback(GroupChatSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCleared(boolean success) {
        String tips;
        if (success) {
            tips = activity.getString(R.string.chat_manage_clear_success);
        } else {
            tips = activity.getString(R.string.chat_manage_clear_failure);
        }
        ToastUtil.showToast(tips);
        GroupChatSettingActivity.setHistoryCleared(activity, success);
    }
}
