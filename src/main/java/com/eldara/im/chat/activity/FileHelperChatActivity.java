/*
 * Runs the file transfer helper as a one-to-one chat on top of ChatActivity. initView marks the
 * chat as non-group without extra info before super.initView, then hides the online status, call
 * and menu entries and the call widgets. Two static starters open it, one of them with a message
 * to scroll to once messages load. Results from the manage and contact screens either reload
 * messages or update the name and avatar. Several base hooks do nothing here, recall is limited to
 * the user's own messages, and forwarding marks the request as coming from the file helper.
 */
package com.eldara.im.chat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.eldara.im.chat.databinding.ActivityChatBinding;
import com.eldara.im.chat.pop.MessageDeleteConfirmPopup;
import com.eldara.imsdk.netty.model.MsgBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.IntentFactory;
import unnamed.DialogBuilder;
import unnamed.AccountHelper;
import unnamed.ChatFlags;
import unnamed.ChatUtils;
import unnamed.LiveEventBus;

/**
 * 文件传输助手页面实现。
 * 复用单聊页面，但隐藏了音视频通话入口。
 */
public class FileHelperChatActivity extends ChatActivity<ActivityChatBinding> {

    /**
     * Registered in a field initializer, which meets the rule that registerForActivityResult runs
     * before the activity is started.
     */
    public ActivityResultLauncher<Intent> chatManageLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onManageResult
    );

    public ActivityResultLauncher<Intent> contactDetailLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only an OK result with data updates the screen: avatar and nickOrRemark
                    // replace chatAvatar and chatName on the activity, the adapter and the title,
                    // and notifyDataSetChanged redraws every row.
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            String avatar = data.getStringExtra("avatar");
                            chatAvatar = avatar;
                            messageAdapter.setChatAvatar(avatar);
                            String nickname = data.getStringExtra("nickOrRemark");
                            chatName = nickname;
                            messageAdapter.setChatName(nickname);
                            chatTitleView.setText(nickname);
                            messageAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
    );

    @Override
    public boolean isFileHelper() {
        return true;
    }

    public static void startFileHelperChat(Context context, String chatId, String chatName, String chatPortrait) {
        // An empty or null chatId starts nothing.
        if (TextUtils.isEmpty(chatId)) {
            return;
        }
        Intent intent = new Intent(context, FileHelperChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", chatPortrait);
        context.startActivity(intent);
    }

    public static void startWithPosition(Context context, String chatId, String chatName, String chatPortrait,
                                         String msgFp, long msgTime) {
        // Same as startFileHelperChat, plus the isComeInWithPosition flag and the fp and time of
        // the message to scroll to.
        if (TextUtils.isEmpty(chatId)) {
            return;
        }
        Intent intent = new Intent(context, FileHelperChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", chatPortrait);
        intent.putExtra("isComeInWithPosition", true);
        intent.putExtra("positionMsgFp", msgFp);
        intent.putExtra("positionMsgTime", msgTime);
        context.startActivity(intent);
    }

    /**
     * 进入文件助手的设置页，并在返回后刷新展示信息。
     */
    @Override
    public void openChatManage() {
        Intent intent = SingleChatManageActivity.createIntent(this, chatId, chatName, chatAvatar, false, true);
        chatManageLauncher.launch(intent);
    }

    @Override
    public void initView() {
        // Set before super.initView so they are in place while the base setup runs.
        isGroupChat = false;
        loadExtraInfo = false;
        super.initView();
        chatTitleView.setText(chatName);
        // 隐藏文件传输助手不需要的入口。
        onlineStatusView.setVisibility(View.GONE);
        headerCallView.setVisibility(View.GONE);
        headerMenuView.setVisibility(View.GONE);
        messageAdapter.setFileHelper(true);
        mBinding.chatBottomBar.getVideoCallMenuWidget().setVisibility(View.GONE);
        mBinding.chatBottomBar.getVoiceCallMenuWidget().setVisibility(View.GONE);

        // Any value on the "showFileHelper" channel refreshes the chat; the value itself is
        // ignored.
        LiveEventBus.getInstance().getChannel("showFileHelper").observe(this, this::onFileHelperShown);
    }

    private void onFileHelperShown(Object value) {
        // Skipped while ChatFlags.refreshDisabled is set.
        if (!ChatFlags.refreshDisabled) {
            refreshChat();
        }
    }

    /**
     * 管理页确认返回后刷新会话信息。
     */
    private void onManageResult(ActivityResult result) {
        // Only RESULT_OK reloads; a cancelled manage screen leaves the messages as they are.
        if (result.getResultCode() == Activity.RESULT_OK) {
            reloadMessages(true, null);
        }
    }

    @Override
    public int getChatType() {
        return 0;
    }

    /**
     * Left empty, as are onAvatarLongClick, updateChatInfo and openGroupNotice, so these base
     * hooks do nothing here.
     */
    @Override
    public void onAtPickerRequested() {
    }

    @Override
    public void onAvatarClick(MsgBean msgBean) {
        // Only the user's own avatar opens a contact page, for the current user's id; other
        // avatars do nothing.
        if (msgBean.isMeSend()) {
            String userId = AccountHelper.getUserUid();
            Intent intent = IntentFactory.create("com.eldara.imsdk.contact.activity.ContactDetailActivity");
            intent.putExtra("userId", userId);
            contactDetailLauncher.launch(intent);
        }
    }

    @Override
    public void onContactClick(MsgBean msgBean) {
        // The second value of the sender info is used as the user id, and the first is ignored.
        Pair<Boolean, String> pair = ChatUtils.getSenderInfo(msgBean, true);
        String userId = pair.second;
        Intent intent = IntentFactory.create("com.eldara.imsdk.contact.activity.ContactDetailActivity");
        intent.putExtra("userId", userId);
        contactDetailLauncher.launch(intent);
    }

    @Override
    public void forwardMessages(ArrayList<String> fps, boolean isMergeMessage) {
        Intent intent = new Intent(this, ContactsSelectActivity.class);
        // isGroupChat was set false in initView, and isFileHelper is sent as true.
        intent.putExtra("action", 275);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFpList", fps);
        intent.putExtra("isGroupMsg", isGroupChat);
        intent.putExtra("isMergeMsg", isMergeMessage);
        intent.putExtra("isFileHelper", true);
        forwardLauncher.launch(intent);
    }

    @Override
    public void onAvatarLongClick(View icon, MsgBean msgBean) {

    }

    @Override
    public void updateChatInfo(boolean isRefresh) {

    }

    /**
     * Only messages sent by the current user can be operated on, and only while isCanSend.
     */
    @Override
    public boolean canRecall(MsgBean msgBean, boolean isCanSend) {
        return isCanSend && msgBean.isMeSend();
    }

    @Override
    public void openGroupNotice(MsgBean msgBean) {
    }

    /**
     * The popup is shown before its listener is attached, and the checkbox value is ignored.
     * batch chooses the batch delete of msgBeans over the single delete of msgBean.
     */
    @Override
    public void showDeleteConfirm(boolean batch, MsgBean msgBean, List<MsgBean> msgBeans) {
        final MessageDeleteConfirmPopup confirmPopup = new MessageDeleteConfirmPopup(this, true);
        new DialogBuilder.Builder(this)
                .setDismissOnTouchOutside(false)
                .create(confirmPopup)
                .show();
        // Deletion runs only through this confirm listener.
        confirmPopup.setOnConfirmClickListener(isChecked -> {
            if (batch) {
                deleteMessages(msgBeans, true);
            } else {
                deleteMessage(msgBean, true);
            }
        });
    }

    @Override
    public boolean interceptMessage(MsgBean msgBean, String fp) {
        // No message is intercepted.
        return false;
    }

    @Override
    public void onMessagesLoaded(boolean success) {
        // Scrolls only when opened at a message and the messages loaded.
        if (isComeInWithPosition && success) {
            scrollToMessage(positionMsgFp, positionMsgTime, 3);
        }
    }
}
