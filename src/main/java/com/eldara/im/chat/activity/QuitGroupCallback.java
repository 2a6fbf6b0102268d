/*
 * Handles the result of leaving a group. On success it removes the local conversation for the
 * activity's chatId and starts the main activity. On failure it shows the error message resolved
 * from the code and text. It never finishes the settings activity itself.
 */
package com.eldara.im.chat.activity;

import android.content.Intent;

import unnamed.ErrorMessageHelper;
import unnamed.ImManager;
import unnamed.IntentFactory;
import unnamed.MessageCallback;
import unnamed.ToastUtil;

public class QuitGroupCallback implements MessageCallback {
    private final GroupChatSettingActivity activity;

    public QuitGroupCallback(GroupChatSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        String chatId = GroupChatSettingActivity.chatIdOf(activity);
        ImManager.getInstance().removeConversation(chatId);
        Intent intent = IntentFactory.create("com.eldara.im.MainActivity");
        activity.startActivity(intent);
    }

    @Override
    public void onFail(int errorCode, String errorMsg) {
        String tips = ErrorMessageHelper.getInstance().getErrorMessage(errorCode, errorMsg);
        ToastUtil.showToast(tips);
    }
}
