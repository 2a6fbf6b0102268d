/*
 * Runs the one-to-one chat screen on top of ChatActivity and keeps the peer's name, avatar and
 * disabled flag in sync. Friend data is read first from the local contact database and then
 * refreshed over HTTP. friendDisabled is passed to the message adapter and blocks calls. Results
 * from the contact-detail and chat-manage screens update the header or reload messages. A
 * friend-status listener and an upload-switch channel toggle banners while the screen is alive.
 * The @-picker offers only two people: the current user and the peer.
 */
package com.eldara.im.chat.activity;

import android.annotation.SuppressLint;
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

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.eldara.base.http.HttpData;
import com.eldara.base.http.HttpExceptionHandler;
import com.eldara.base.http.api.SendApplyApi;
import com.eldara.base.http.api.UserInfoApi;
import com.eldara.im.chat.R;
import com.eldara.im.chat.databinding.ActivityChatBinding;
import com.eldara.im.chat.pop.FriendApplyConfirmPopup;
import com.eldara.im.chat.pop.MessageAtPickerPopup;
import com.eldara.imsdk.contact.api.FriendDetailApi;
import com.eldara.imsdk.contact.db.ContactDaoManager;
import com.eldara.imsdk.contact.model.ContactEntity;
import com.eldara.imsdk.netty.model.MsgBean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;

import unnamed.AccountHelper;
import unnamed.DialogBuilder;
import unnamed.FriendStatusListener;
import unnamed.FriendStatusManager;
import unnamed.HttpHelper;
import unnamed.HttpObserver;
import unnamed.IntentFactory;
import unnamed.LifecycleHolder;
import unnamed.LiveEventBus;
import unnamed.ChatUtils;
import unnamed.MessageSender;
import unnamed.ChatModuleProvider;
import unnamed.ToastUtil;
import unnamed.UserManager;

public class SingleChatActivity extends ChatActivity<ActivityChatBinding> {

    /**
     * Set in this order: from the local contact entry, then the server response, then any
     * contact-detail result. It gates calls and friend-status updates.
     */
    public boolean friendDisabled;

    /**
     * A RESULT_OK from the manage screen reloads the message list.
     */
    public ActivityResultLauncher<Intent> manageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onManageResult);
    /**
     * Changes from the detail screen are applied only when the returned userId is this chat's
     * peer. notifyDataSetChanged lets rows already on screen redraw with the new name, avatar and
     * disabled state.
     */
    public ActivityResultLauncher<Intent> detailLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data == null) {
                    return;
                }
                String uid = data.getStringExtra("userId");
                // For example, opening one's own profile through onAvatarClick returns the user's
                // own uid, which differs from chatId, so nothing changes.
                if (!TextUtils.isEmpty(uid)
                        && chatId.equals(uid)) {
                    String avatar = data.getStringExtra("avatar");
                    chatAvatar = avatar;
                    messageAdapter.setChatAvatar(avatar);
                    String nickOrRemark = data.getStringExtra("nickOrRemark");
                    chatName = nickOrRemark;
                    messageAdapter.setChatName(nickOrRemark);
                    chatTitleView.setText(nickOrRemark);
                    boolean isDisabled = data.getBooleanExtra("isDisabled", false);
                    friendDisabled = isDisabled;
                    messageAdapter.setFriendDisabled(isDisabled);
                    messageAdapter.notifyDataSetChanged();
                }
            }
        }
    });

    /**
     * An empty uid returns without starting anything, since chatId is needed for every lookup.
     */
    public static void start(Context context, String uid, String chatName, String avatar) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        Intent intent = new Intent(context, SingleChatActivity.class);
        intent.putExtra("chatId", uid);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", avatar);
        context.startActivity(intent);
    }


    /**
     * isComeInWithPosition makes onMessagesLoaded scroll to msgFp and msgTime once loading
     * succeeds.
     */
    public static void startAtPosition(Context context, String uid, String chatName, String avatar, String msgFp, long msgTime) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        Intent intent = new Intent(context, SingleChatActivity.class);
        intent.putExtra("chatId", uid);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", avatar);
        intent.putExtra("isComeInWithPosition", true);
        intent.putExtra("positionMsgFp", msgFp);
        intent.putExtra("positionMsgTime", msgTime);

        context.startActivity(intent);
    }

    @Override
    public void onEvent() {
        super.onEvent();
        messageAdapter.setOnApplyFriendListener(this::showApplyDialog);

        loadFriendInfo();

        // Registered here and removed in onDestroy, so the listener lives no longer than the
        // activity.
        FriendStatusManager.getInstance().addListener(friendStatusListener);
    }

    public final FriendStatusListener friendStatusListener = new FriendStatusListener() {
        @Override
        public void onFriendStatusChanged(boolean watch, String uid, String msgCache) {
            // Events for other users are ignored, and so are all events while the peer is
            // disabled. watch shows or hides the status view.
            if (chatId.equals(uid) && !friendDisabled) {
                friendStatusView.setVisibility(watch ? View.VISIBLE : View.GONE);

                ContactEntity entity = ContactDaoManager.getInstance().getFriend(userUid, chatId);
                refreshFriendView(entity);
            }
        }
    };


    @Override
    public void initView() {
        // Set before super.initView, so the base setup already runs with the chat marked as not a
        // group.
        isGroupChat = false;

        super.initView();

        chatTitleView.setText(chatName);

        // The comparison handles null. Only the exact string "false" hides the upload view, and
        // any other value shows it.
        if ("false".equals(UserManager.getInstance().getUpFileSwitch())) {
            upFileView.setVisibility(View.GONE);
        } else {
            upFileView.setVisibility(View.VISIBLE);
        }
        boolean watch = FriendStatusManager.getInstance().isWatching(chatId);
        friendStatusView.setVisibility(watch ? View.VISIBLE : View.GONE);

        // The posted value is ignored. Each event simply re-evaluates the upload switch.
        LiveEventBus.getInstance().getChannel("updateChatUpFile").observe(this, this::updateUploadBanner);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FriendStatusManager.getInstance().removeListener(friendStatusListener);
    }

    @Override
    public int getChatType() {
        return 0;
    }

    @Override
    public boolean supportsFriendActions() {
        return true;
    }

    @Override
    public boolean interceptMessage(MsgBean msgBean, String fp) {
        return false;
    }

    @Override
    public void onAvatarLongClick(View view, MsgBean msgBean) {

    }

    @Override
    public void onContactClick(MsgBean msgBean) {
        // The second element of the sender pair is used as the user id for the detail screen.
        Pair<Boolean, String> pair = ChatUtils.getSenderInfo(msgBean, true);
        Intent intent = IntentFactory.create("com.eldara.imsdk.contact.activity.ContactDetailActivity");
        intent.putExtra("userId", pair.second);
        detailLauncher.launch(intent);

    }

    @Override
    public void onAvatarClick(MsgBean msgBean) {
        // Own messages open the current user's profile, and others open the real sender's.
        String userId = msgBean.isMeSend() ? AccountHelper.getUserUid() : msgBean.getFromRealUid();
        Intent intent = IntentFactory.create("com.eldara.imsdk.contact.activity.ContactDetailActivity");
        intent.putExtra("userId", userId);
        detailLauncher.launch(intent);

    }

    @Override
    public void openGroupNotice(MsgBean msgBean) {

    }


    @Override
    public void updateChatInfo(boolean isRefresh) {
        ChatModuleProvider.getInstance().getChatInfoListener().onChatInfoChanged(1, isRefresh, chatId, "0");
    }

    @Override
    public void openChatManage() {
        // The current friendDisabled is handed to the manage screen along with the chat identity.
        manageLauncher.launch(SingleChatManageActivity.createIntent(SingleChatActivity.this, chatId, chatName, chatAvatar, friendDisabled));
    }

    private void onManageResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            reloadMessages(true, null);
        }
    }

    @Override
    public void onCallClick(boolean isVideo) {
        // A disabled peer gets a toast and no call is placed.
        if (friendDisabled) {
            ToastUtil.showToast(StringUtils.getString(R.string.member_user_disabled));
            return;
        }
        MessageSender.getInstance().send(chatId, chatName, chatAvatar, isVideo);
    }

    @Override
    public void onAtPickerRequested() {
        showAtPicker();
    }

    @Override
    public void onMessagesLoaded(boolean success) {
        // Only a start through startAtPosition sets this flag. The scroll happens only after a
        // successful load.
        if (isComeInWithPosition) {
            if (success) {
                scrollToMessage(positionMsgFp, positionMsgTime, 3);
            }
        }
    }

    public final void loadFriendInfo() {
        // With no userInfo, an empty owner uid is used for the lookup.
        ContactEntity entity = ContactDaoManager.getInstance().getFriend(userInfo == null ? "" : userInfo.getUserUid(), chatId);
        if (entity != null) {
            chatName = entity.getNickNameOrUserName();
            messageAdapter.setChatName(chatName);
            chatTitleView.setText(chatName);
        }
        // A missing local entry counts as not disabled.
        friendDisabled = entity != null && entity.isStatusDisabled();
        messageAdapter.setFriendDisabled(friendDisabled);
        refreshFriendView(entity);

        // The server result replaces the avatar and disabled flag. The title keeps the locally
        // read name.
        HttpHelper.request(SingleChatActivity.this, new FriendDetailApi()
                        .setFriendUserUid(chatId)
                        .setUserUid(userUid),
                new HttpObserver<HttpData<ContactEntity>>(new LifecycleHolder<>()) {
                    @Override
                    public void onSucceed(HttpData<ContactEntity> result) {
                        if (result.getData() != null) {

                            chatAvatar = result.getData().getAvatar();
                            friendDisabled = result.getData().isStatusDisabled();
                            messageAdapter.setFriendDisabled(friendDisabled);

                            // A server value of 0 is skipped, so any stored limit is left as it
                            // is.
                            long canMsgTime = result.getData().getCanMsgTime();
                            // Apply and remember a changed chat time limit
                            if (canMsgTime != 0 && UserManager.getInstance().getCanMsgTime(chatId) != canMsgTime) {
                                updateCanMsgTime(canMsgTime, 0);
                                UserManager.getInstance().setCanMsgTime(chatId, canMsgTime);
                            }

                            refreshFriendView(result.getData());
                        }


                    }

                    @Override
                    public void onFail(Exception e) {
                        HttpExceptionHandler.resolveException(e, false);
                    }
                });
    }

    public final void showApplyDialog() {
        new DialogBuilder
                .Builder(this)
                .setDismissOnTouchOutside(false)
                .create(new FriendApplyConfirmPopup(SingleChatActivity.this)
                        .setOnConfirmListener(() -> {
                            // 添加好友
                            sendFriendApply();
                        }))
                .show();
    }

    public final void sendFriendApply() {

        HttpHelper.request(this, new SendApplyApi()
                        .setUserUid(AccountHelper.getUserUid())
                        .setFriendUserUid(chatId),
                new HttpObserver<HttpData<Boolean>>(new LifecycleHolder<>()) {

                    @Override
                    public void onSucceed(HttpData<Boolean> result) {
                        // A null or false result both show the failure toast.
                        if (result.getData() != null && result.getData()) {
                            ToastUtil.showToast(R.string.contact_apply_sent);
                        } else {
                            ToastUtil.showToast(getString(R.string.common_operate_fail));
                        }

                    }
                });
    }


    @SuppressLint("SetTextI18n")
    public final synchronized void refreshFriendView(ContactEntity friend) {
        // Posting to the UI thread lets callers on any thread use this. The passed entity is not
        // read.
        runOnUiThread(this::hideFriendTip);
    }

    private void hideFriendTip() {
        friendTipView.setVisibility(View.GONE);
    }


    private void updateUploadBanner(Object value) {
        if ("false".equals(UserManager.getInstance().getUpFileSwitch())) {
            upFileView.setVisibility(View.GONE);
        } else {
            upFileView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onStart(Call call) {
    }

    public final void showAtPicker() {
        // Item one is the current user, and item two is the peer, built from the chat's avatar and
        // name.
        List<MessageAtPickerPopup.AtItem> atItems = new CopyOnWriteArrayList<>();
        atItems.add(new MessageAtPickerPopup.AtItem(UserManager.getInstance().getUserInfo().getUserUid(),
                UserManager.getInstance().getUserInfo().getAvatar(), UserManager.getInstance().getUserInfo().getNickname(), UserManager.getInstance().getUserInfo().getRoleName(),
                UserManager.getInstance().getUserInfo().getRoleNameEn(), UserManager.getInstance().getUserInfo().getHeadWearUrl()));
        ContactEntity friendInfo = ContactDaoManager.getInstance().getFriend(UserManager.getInstance().getUserInfo().getUserUid(), chatId);
        // Without a local friend entry, the role and head-wear fields fall back to empty strings.
        String roleName = friendInfo == null ? "" : friendInfo.getRoleName();
        String roleNameEn = friendInfo == null ? "" : friendInfo.getRoleNameEn();
        String headWearUrl = friendInfo == null ? "" : friendInfo.getHeadWearUrl();
        atItems.add(new MessageAtPickerPopup.AtItem(chatId, chatAvatar, chatName, roleName, roleNameEn, headWearUrl));

        // The soft keyboard is closed before the popup opens, and autoOpenKeyboard(false) keeps it
        // from reopening.
        KeyboardUtils.hideSoftInput(getWindow());

        new DialogBuilder
                .Builder(this)
                .autoOpenKeyboard(false)
                .create(new MessageAtPickerPopup(this, atItems, "", new MessageAtPickerPopup.OnItemPickListener() {
                            @Override
                            public void onPick(MessageAtPickerPopup.AtItem item) {
                                // The picked person is handed to the base class's insertAtMember.
                                insertAtMember(item);
                            }

                        }

                ))
                .show();
    }


}
