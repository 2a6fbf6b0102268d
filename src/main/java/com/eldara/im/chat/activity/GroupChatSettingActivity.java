/*
 * Shows and edits the settings of one group chat. initView reads chatId, groupName and avatar from
 * the intent extras that createIntent writes, shows them at once, then refreshGroupInfo loads the
 * group through ImManager and the robot count over HTTP. refreshGroupUi redraws everything from
 * groupEntity, the shared state written by the load callbacks and by the group listener, and read
 * by every click handler, which falls back to defaults while it is null. The pin-to-top and
 * no-prompt switches push each user change through ImManager and roll the switch back on failure.
 * Quitting and clearing history report back through QuitGroupCallback and ClearHistoryCallback,
 * and finish returns the cleared flag.
 */
package com.eldara.im.chat.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldara.base.activity.BaseActivity;
import com.eldara.base.activity.QrCodeActivity;
import com.eldara.base.activity.complain.ComplainActivity;
import com.eldara.base.http.HttpData;
import com.eldara.base.racing.models.BootInfo;
import com.eldara.base.view.custom.CustomPopup;
import com.eldara.base.view.custom.CustomRightBluePopup;
import com.eldara.base.view.custom.button.SwitchButton;
import com.eldara.im.chat.R;
import com.eldara.im.chat.adapter.GroupSettingMemberAdapter;
import com.eldara.im.chat.api.RobotCountApi;
import com.eldara.im.chat.databinding.ActivityGroupChatSettingBinding;
import com.eldara.imsdk.db.greendao.ConversationEntity;
import com.eldara.imsdk.db.greendao.GroupEntity;

import java.util.ArrayList;

import unnamed.ConversationManager;
import unnamed.DialogBuilder;
import unnamed.ErrorMessageHelper;
import unnamed.LiveEventBus;
import unnamed.GroupEntityCallback;
import unnamed.GroupEntityListener;
import unnamed.NoticeContentFormatter;
import unnamed.HttpHelper;
import unnamed.HttpObserver;
import unnamed.ImManager;
import unnamed.ImageLoader;
import unnamed.IntentFactory;
import unnamed.LifecycleHolder;
import unnamed.MessageCallback;
import unnamed.ConversationUtils;
import unnamed.ToastUtil;
import unnamed.UserManager;

public class GroupChatSettingActivity extends BaseActivity<ActivityGroupChatSettingBinding> {
    /**
     * chatId is the key for every ImManager call and is passed to every screen opened from here;
     * it is null when the extra is missing.
     */
    public String chatId, avatar;
    /**
     * These hold the intent values: onGroupNameClick prefers the loaded group's name and avatar,
     * while onQrCodeClick always uses these.
     */
    public String groupName;

    /**
     * Null until the first load completes; replaced by the loadGroupInfo callbacks and by the
     * listener set in initView, which stores it without redrawing.
     */
    public GroupEntity groupEntity;
    /**
     * A new adapter is built on each refreshGroupUi that has a group.
     */
    public GroupSettingMemberAdapter memberAdapter;
    /**
     * Written only through setHistoryCleared; a later failed clear sets it back to false, so
     * finish reports the latest outcome.
     */
    public boolean isHistoryDeleted;

    /**
     * The extra keys must match those read in initView; onNewIntent also compares the "chatId"
     * extra against the current chat.
     */
    public static Intent createIntent(Context context, String chatId, String groupName, String avatar) {
        Intent intent = new Intent(context, GroupChatSettingActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("groupName", groupName);
        intent.putExtra("avatar", avatar);
        return intent;
    }

    /**
     * Static access to chatId, used by QuitGroupCallback to know which conversation to remove.
     */
    public static String chatIdOf(GroupChatSettingActivity activity) {
        return activity.chatId;
    }

    /**
     * Returns its argument unchanged, e.g. a call with false after an earlier true leaves the flag
     * false.
     */
    public static boolean setHistoryCleared(GroupChatSettingActivity activity, boolean cleared) {
        activity.isHistoryDeleted = cleared;
        return cleared;
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.group_chat_manage_setting_title));

        // The extras must be read before refreshGroupInfo runs below, since both requests are
        // keyed by chatId.
        chatId = getIntent().getStringExtra("chatId");
        groupName = getIntent().getStringExtra("groupName");
        avatar = getIntent().getStringExtra("avatar");

        // The intent's name and avatar show right away and are replaced by the loaded values in
        // refreshGroupUi.
        mBinding.groupInfoLayout.groupSettingNameTv.setText(groupName);

        ImageLoader
                .getInstance()
                .load(avatar)
                .circle(true)
                .placeholder(R.mipmap.default_avatar)
                .into(mBinding.groupInfoLayout.groupSettingAvatar);

        // A horizontal manager that refuses horizontal scrolling, so the member row lays out in a
        // line that the user cannot swipe.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        mBinding.groupInfoLayout.chatGroupInfoRv.setLayoutManager(linearLayoutManager);
        // The delete-history row is hidden only when the switch is exactly "false"; null or any
        // other value shows it.
        mBinding.groupDeleteHistoryTv.setVisibility("false".equals(UserManager.getInstance().getDeleteHistorySwitch()) ? View.GONE : View.VISIBLE);

        // Applies the same visibility rule again whenever the "updateChatUpFile" channel posts,
        // observed for this activity's lifecycle.
        LiveEventBus.getInstance()
                .getChannel("updateChatUpFile")
                .observe(this, event -> mBinding.groupDeleteHistoryTv.setVisibility("false".equals(UserManager.getInstance().getDeleteHistorySwitch()) ? View.GONE : View.VISIBLE));

        // Any notice update reloads the whole group; the Boolean payload is not read.
        LiveEventBus.getInstance().getTypedChannel("updateGroupNotice", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean requestRefresh) {
                refreshGroupInfo();
            }
        });
        refreshGroupInfo();

        // This listener only stores the new entity, so the screen keeps its old contents until the
        // next refreshGroupUi; onDestroy removes it.
        ImManager.getInstance().setGroupEntityListener(new GroupEntityListener() {
            @Override
            public void onGroupChanged(GroupEntity response) {
                groupEntity = response;
            }
        });
    }

    /**
     * Each user toggle sends a request through updateMsgTop; the unbind pair lets code change the
     * switch without sending one.
     */
    public final void bindMsgTopSwitch() {
        mBinding.groupSettingUpSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                updateMsgTop(isChecked);
            }
        });
    }

    public final void unbindMsgTopSwitch() {
        mBinding.groupSettingUpSwitch.setOnCheckedChangeListener(null);
    }


    /**
     * Shows a loading dialog until ImManager answers. On success it tells the local conversation
     * to update so its pinned state is redrawn elsewhere; on failure it puts the switch back.
     */
    public final void updateMsgTop(boolean msgTop) {
        showLoadingDialog("");
        ImManager.getInstance().setMsgTop(chatId, msgTop, new MessageCallback() {
            @Override
            public void onSuccess() {
                hideDialog();
                ConversationEntity conversationEntity = ConversationManager.getInstance().getConversation(chatId);
                // When there is no local conversation for this chat, nothing is notified.
                if (conversationEntity != null) {
                    ConversationUtils.notifyUpdated(conversationEntity);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                hideDialog();
                ToastUtil.showToast(ErrorMessageHelper.getInstance().getErrorMessage(errorCode, errorMsg));
                // The rollback detaches the listener first, so setting the old state does not call
                // updateMsgTop again. E.g. turning the switch on and failing sets it back to off
                // without another request.
                unbindMsgTopSwitch();
                mBinding.groupSettingUpSwitch.setChecked(!msgTop);
                bindMsgTopSwitch();
            }
        });
    }

    public final void bindNoPromptSwitch() {
        mBinding.groupChatManagerNoPromt.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                updateNoPromptSetting(isChecked);
            }
        });
    }

    public final void unbindNoPromptSwitch() {
        mBinding.groupChatManagerNoPromt.setOnCheckedChangeListener(null);
    }

    /**
     * Same pattern as updateMsgTop: the switch is set back on failure, with its listener detached
     * so the rollback sends no request. There is no conversation notification on success.
     */
    public final void updateNoPromptSetting(boolean noPrompt) {
        showLoadingDialog("");
        ImManager.getInstance().setMsgNoPrompt(chatId, noPrompt, new MessageCallback() {
            @Override
            public void onSuccess() {
                hideDialog();
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                hideDialog();
                String tips = ErrorMessageHelper.getInstance().getErrorMessage(errorCode, errorMsg);
                ToastUtil.showToast(tips);
                unbindNoPromptSwitch();
                mBinding.groupChatManagerNoPromt.setChecked(!noPrompt);
                bindNoPromptSwitch();
            }
        });
    }

    /**
     * Sends two independent requests, the group load and the robot count, whose results may arrive
     * in any order.
     */
    public final void refreshGroupInfo() {
        ImManager.getInstance().loadGroupInfo(chatId, new GroupEntityCallback() {
            @Override
            public void onGroupLoaded(GroupEntity response) {
                groupEntity = response;
                refreshGroupUi();
            }

            // A role change or group update is handled like a fresh load: the entity is stored and
            // the screen is redrawn.
            @Override
            public void onRoleChanged(GroupEntity model, int oldRole) {
                onGroupLoaded(model);
            }

            @Override
            public void onGroupUpdated(GroupEntity model) {
                onGroupLoaded(model);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // On failure the screen is redrawn from whatever groupEntity already held; a null
                // entity gives the restricted layout of the else branch.
                refreshGroupUi();
                String tips = ErrorMessageHelper.getInstance().getErrorMessage(errorCode, errorMsg);
                ToastUtil.showToast(tips);
            }
        });
        //刷新机器人数量显示
        HttpHelper.request(this, new RobotCountApi().setGroupId(chatId),
                new HttpObserver<HttpData<String>>(new LifecycleHolder<>()) {
                    @SuppressLint("StringFormatInvalid")
                    @Override
                    public void onSucceed(HttpData<String> result) {
                        // The robot count text changes only when the response data is non-empty;
                        // otherwise the previous text stays.
                        if (!TextUtils.isEmpty(result.getData()))
                            mBinding.robotNumTv.setText(getString(R.string.group_robot_num_template, TextUtils.isEmpty(result.getData()) ? "0" : result.getData()));
                    }

                    @Override
                    public void onFail(Exception e) {

                    }
                });
    }

    /**
     * Touching outside does not close the dialog; only confirming runs quitGroup.
     */
    public final void showQuitMemberPopup() {
        CustomPopup customPopup = new CustomPopup(this, getResources().getString(R.string.group_manager_quit_chat),
                getResources().getString(R.string.group_setting_quit_pop_message_member));

        new DialogBuilder.Builder(this)
                .setDismissOnTouchOutside(false)
                .create(customPopup)
                .show();
        customPopup.setOnConfirmClickListener(() -> {
            quitGroup();
        });
    }

    private void openGroupContactPicker() {
        Intent intent = IntentFactory.create("com.eldara.imsdk.contact.activity.GroupContactActivity");
        intent.putExtra("mChatId", chatId);
        intent.putExtra("operateType", 1);
        startActivity(intent);
    }

    /**
     * For role 2, confirming does not quit. It opens the group contact picker with operateType 1
     * instead.
     */
    public final void showQuitMasterPopup() {
        CustomRightBluePopup customPopup = new CustomRightBluePopup(this,
                getResources().getString(R.string.group_setting_quit_pop_message_master_confirm),
                getResources().getString(R.string.group_setting_quit_pop_message_master_title),
                getResources().getString(R.string.group_setting_quit_pop_message_master_content));


        new DialogBuilder.Builder(this)
                .setDismissOnTouchOutside(false)
                .create(customPopup)
                .show();
        customPopup.setOnConfirmClickListener(() -> openGroupContactPicker());
    }

    /**
     * With a group loaded it redraws every row from groupEntity. Without one, it disables the name
     * row and hides the manage row and its arrow.
     */
    public final void refreshGroupUi() {
        if (groupEntity != null) {

            mBinding.groupInfoLayout.chatGroupCount.setText(getResources().getString(R.string.group_count, groupEntity.getMemberCount() + ""));
            // Both listeners are detached before setChecked so these code-driven changes do not
            // call updateNoPromptSetting or updateMsgTop and send requests; they are reattached
            // right after.
            unbindNoPromptSwitch();
            unbindMsgTopSwitch();
            mBinding.groupSettingUpSwitch.setChecked(groupEntity.getMsgTop());
            mBinding.groupChatManagerNoPromt.setChecked(groupEntity.getMsgNoPromt());

            // The switches tell their listeners at once, so the listeners return right after the
            // setChecked calls above.
            bindNoPromptSwitch();
            bindMsgTopSwitch();
            mBinding.groupInfoLayout.groupSettingNameTv.setText(groupEntity.getGroupName());
            mBinding.groupNickName.setText(groupEntity.getNicknameInGroup());
            ImageLoader
                    .getInstance()
                    .load(groupEntity.getGroupAvatar())
                    .circle(true)
                    .placeholder(R.mipmap.default_avatar)
                    .into(mBinding.groupInfoLayout.groupSettingAvatar);
            // Falls back to the empty-notice text when there is no notice or its content is empty.
            if (groupEntity.getGroupNotice() == null || TextUtils.isEmpty(groupEntity.getGroupNotice().getContent())) {
                mBinding.chatGroupNoticeLayout.groupNotice.setText(getString(R.string.group_notice_null));
            } else {
                mBinding.chatGroupNoticeLayout.groupNotice.setText(NoticeContentFormatter.format(groupEntity.getGroupNotice()));
            }

            // Roles 1 and 2 get the arrow, an editable name row and the manage row; every other
            // role gets none of them.
            mBinding.groupInfoLayout.chatManageRightArrow.setVisibility((groupEntity.getUserGroupRole() == 1 || groupEntity.getUserGroupRole() == 2) ? View.VISIBLE : View.GONE);
            mBinding.groupInfoLayout.groupNameLayout.setEnabled((groupEntity.getUserGroupRole() == 1 || groupEntity.getUserGroupRole() == 2));
            mBinding.groupChatManagerLayout.setVisibility((groupEntity.getUserGroupRole() == 1 || groupEntity.getUserGroupRole() == 2) ? View.VISIBLE : View.GONE);

            boolean isManagerOrMaster = false;
            if ((groupEntity.getUserGroupRole() == 1 || groupEntity.getUserGroupRole() == 2)) {
                isManagerOrMaster = true;
            }
            // A null member list becomes an empty list, so the adapter always has a list.
            if (groupEntity.getGroupMemberList() == null) {
                memberAdapter = new GroupSettingMemberAdapter(new ArrayList<>(), isManagerOrMaster);
            } else {
                memberAdapter = new GroupSettingMemberAdapter(groupEntity.getGroupMemberList(), isManagerOrMaster);
            }

            mBinding.groupInfoLayout.chatGroupInfoRv.setAdapter(memberAdapter);
            boolean onlyAllowAdminViewGroupPersonCount;
            // Missing boot info or config defaults to hiding the count from ordinary members;
            // otherwise only the config value 1 hides it.
            BootInfo bootInfo = UserManager.getInstance().getBootInfo();
            if (bootInfo == null || bootInfo.getConfigInfo() == null) {
                onlyAllowAdminViewGroupPersonCount = true;
            } else {
                onlyAllowAdminViewGroupPersonCount = bootInfo.getConfigInfo().getOnlyAllowAdminViewGroupPersonCount() == 1;
            }
            // This result replaces the count text set at the top of this method. If the
            // show-member-count switch is "true", everyone sees "(25)" for 25 members. Otherwise
            // roles 1 and 2, or everyone when not restricted, see the group_count text, and other
            // roles see an empty text.
            String counts = "";
            if ("true".equals(UserManager.getInstance().getShowMemberCount())) {
                counts = "(" + groupEntity.getMemberCount() + ")";
            } else {
                if (onlyAllowAdminViewGroupPersonCount && groupEntity.getUserGroupRole() != 2 && groupEntity.getUserGroupRole() != 1) {
                    // 仅管理员可见群人数时，普通成员不显示人数
                } else {
                    counts = getResources().getString(R.string.group_count, groupEntity.getMemberCount() + "");
                }
            }
            mBinding.groupInfoLayout.chatGroupCount.setText(counts);
            // The listener reads groupEntity when clicked, not when attached, so it uses whatever
            // entity is current at that moment.
            memberAdapter.setOnMemberActionListener(new GroupSettingMemberAdapter.OnMemberActionListener() {
                @Override
                public void onAddClick() {
                    // Verification is requested only when the group requires it and the user's
                    // role is neither 1 nor 2.
                    boolean needVerify = groupEntity != null && groupEntity.isNeedVerify() &&
                            groupEntity.getUserGroupRole() != 2 &&
                            groupEntity.getUserGroupRole() != 1;
                    Intent intent = IntentFactory.create("com.eldara.imsdk.contact.activity.ContactInviteNewActivity");
                    intent.putExtra("mChatId", chatId);
                    intent.putExtra("needVerify", needVerify);
                    intent.putExtra("isGroupAdd", true);
                    intent.putExtra("isGroupChat", true);
                    startActivity(intent);
                }

                @Override
                public void onRemoveClick() {
                    Intent intent = IntentFactory.create("com.eldara.imsdk.contact.activity.ContactRemoveActivity");
                    intent.putExtra("mChatId", chatId);
                    intent.putExtra("isGroupChat", true);
                    // Role 0 is sent while no group is loaded.
                    intent.putExtra("mGroupRole", groupEntity == null ? 0 : groupEntity.getUserGroupRole());
                    startActivity(intent);
                }
            });
            // The QR code row and its divider line are always shown or hidden together.
            if (groupEntity.isShowQrCode()) {
                visible(mBinding.groupInfoQrCodeLayout);
                visible(mBinding.viewLine);
            } else {
                gone(mBinding.groupInfoQrCodeLayout);
                gone(mBinding.viewLine);
            }
        } else {
            mBinding.groupInfoLayout.groupNameLayout.setEnabled(false);
            mBinding.groupChatManagerLayout.setVisibility(View.GONE);
            mBinding.groupInfoLayout.chatManageRightArrow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for an OK result from request codes 107 or 102; other results are ignored.
        if (resultCode == RESULT_OK && (requestCode == 107 || requestCode == 102)) {
            refreshGroupInfo();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean isNeedRefresh = intent.getBooleanExtra("isNeedRefresh", false);
        // Reloads only when asked to and only for the same chat; TextUtils.equals also treats two
        // null ids as equal.
        if (isNeedRefresh && TextUtils.equals(intent.getStringExtra("chatId"), chatId)) {
            refreshGroupInfo();
        }
    }

    /**
     * Wires every row to its handler and attaches both switch listeners for the first time.
     */
    @Override
    public void onEvent() {
        click(mIvLeftBack, this::onBackClick);
        click(mBinding.chatGroupNoticeLayout.chatGroupNoticeLayout, this::onNoticeClick);
        click(mBinding.groupInfoLayout.groupNameLayout, this::onGroupNameClick);
        click(mBinding.groupInfoQrCodeLayout, this::onQrCodeClick);
        click(mBinding.groupInfoLayout.groupMemberLayout, this::onMemberLayoutClick);
        click(mBinding.groupSettingSearchHistory, this::onSearchHistoryClick);
        click(mBinding.groupChatManagerNickLayout, this::onNickClick);
        click(mBinding.groupChatManagerLayout, this::onManageClick);
        click(mBinding.groupDeleteHistoryTv, this::onDeleteHistoryClick);
        click(mBinding.groupComplaintTv, this::onComplaintClick);
        click(mBinding.groupQuitTv, this::onQuitClick);
        click(mBinding.groupRobotLayout, this::onRobotClick);
        bindMsgTopSwitch();
        bindNoPromptSwitch();
    }

    /**
     * Role 2 gets the popup that opens the contact picker; any other role, or no loaded group,
     * gets the plain quit confirmation.
     */
    private void onQuitClick(View view) {
        if (groupEntity != null && groupEntity.getUserGroupRole() == 2) {
            showQuitMasterPopup();
        } else {
            showQuitMemberPopup();
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Does nothing until the group is loaded. The member list opens when the switch is "true", the
     * group is not private, or the role is not 0, so only a role-0 member of a private group with
     * the switch off gets nothing.
     */
    private void onMemberLayoutClick(View view) {
        if (groupEntity == null) {
            return;
        }
        if ("true".equals(UserManager.getInstance().getMemberListSwitch())
                || !groupEntity.isPrivateChat() || groupEntity.getUserGroupRole() != 0) {
            Intent intent = IntentFactory.create("com.eldara.imsdk.contact.activity.GroupContactActivity");
            intent.putExtra("mChatId", chatId);
            intent.putExtra("isHideContactDetail", false);
            intent.putExtra("isOpenActive", groupEntity.isActiveEnabled());
            startActivity(intent);
        }
    }

    private void onNoticeClick(View view) {
        // Role 0 is passed while no group is loaded.
        GroupNoticeListActivity.launch(this, chatId,
                groupEntity == null ? 0 : groupEntity.getUserGroupRole());
    }

    /**
     * Prefers the loaded name and avatar, falling back to the intent values before the first load.
     */
    private void onGroupNameClick(View view) {
        String avatar = this.avatar, groupName = this.groupName;
        if (groupEntity != null) {
            avatar = groupEntity.getGroupAvatar();
            groupName = groupEntity.getGroupName();
        }

        GroupInfoActivity.start(this, chatId, groupName, avatar);
    }

    private void onQrCodeClick(View view) {
        QrCodeActivity.start(this, chatId, groupName, avatar);
    }

    private void onSearchHistoryClick(View view) {
        // Without a loaded group the last argument is true.
        ChatHistoryActivity.start(this, chatId, avatar,
                true, false, groupEntity == null ? true : groupEntity.getCloseSearchUser());
    }

    private void onNickClick(View view) {
        String nickName = "";
        if (groupEntity != null) {
            nickName = groupEntity.getNicknameInGroup();
        }
        GroupNickActivity.start(this, chatId, nickName, false);
    }

    /**
     * Without a loaded group this passes role 0 and false for every flag.
     */
    private void onManageClick(View view) {
        boolean msgNoPromt = groupEntity == null ? false : groupEntity.isMsgNoPromt();
        GroupChatManageActivity.start(this, chatId,
                groupEntity == null ? 0 : groupEntity.getUserGroupRole(),
                msgNoPromt, groupEntity != null && groupEntity.isPrivateChat(),
                groupEntity != null && groupEntity.isNeedVerify(),
                groupEntity != null && groupEntity.isNetCall(),
                groupEntity != null && groupEntity.isMessageInform(),
                groupEntity != null && groupEntity.getIsShowHistory(),
                groupEntity != null && groupEntity.isShowQrCode(),
                groupEntity != null && groupEntity.isActiveEnabled());
    }

    /**
     * Touching outside does not close the dialog; only confirming runs clearChatHistory.
     */
    private void onDeleteHistoryClick(View view) {
        CustomPopup customPopup = new CustomPopup(this, getResources().getString(R.string.chat_manage_delete_history),
                getResources().getString(R.string.chat_manage_delete_history_message));
        new DialogBuilder.Builder(this)
                .setDismissOnTouchOutside(false)
                .create(customPopup)
                .show();
        customPopup.setOnConfirmClickListener(() -> clearChatHistory());
    }

    /**
     * Every finish, including the back arrow, returns RESULT_OK with the current isHistoryDeleted
     * value as "isClearHistory".
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("isClearHistory", isHistoryDeleted);
        setResult(RESULT_OK, data);
        super.finish();
    }

    private void onComplaintClick(View view) {
        ComplainActivity.start(this, chatId, "1");
    }

    private void onRobotClick(View view) {
        GroupRobotListActivity.start(this, chatId);
    }

    /**
     * The result is handled in QuitGroupCallback, which removes the conversation on success.
     */
    private void quitGroup() {
        ImManager.getInstance().quitGroup(chatId, new QuitGroupCallback(this));
    }

    private void clearChatHistory() {
        // ClearHistoryCallback shows the toast and records the outcome in isHistoryDeleted.
        ImManager.getInstance().clearHistory(chatId, 1, new ClearHistoryCallback(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener set in initView so it stops writing groupEntity on this destroyed
        // activity.
        ImManager.getInstance().clearGroupEntityListener();
    }
}
