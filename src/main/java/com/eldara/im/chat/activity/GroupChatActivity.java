/*
 * Runs a group chat screen on top of ChatActivity. It loads group info through ImManager, stores
 * the GroupEntity, and derives role-based UI from it: title member count, management entry,
 * bottom-bar mute state and call buttons. Incoming messages pass through interceptMessage, which
 * dispatches on business-call status (message type 20) or on display type to refresh group info,
 * notice, mute state or the call panel, or to leave the chat. Either classic group-call
 * notifications or business calls are used, chosen in initView from boot config, and the call
 * panel adapter's list holds the current participants. A Timer counts down a personal mute and
 * posts updates to the UI thread; onDestroy cancels it and clears the GroupEventHub callbacks set
 * in onEvent.
 */
package com.eldara.im.chat.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.utils.UiModeUtil;
import com.lxj.xpopup.core.AttachPopupView;
import com.eldara.base.http.HttpData;
import com.eldara.base.racing.models.BootInfo;
import com.eldara.base.view.custom.CustomRightBluePopup;
import com.eldara.im.chat.R;
import com.eldara.im.chat.adapter.ChatLinkRvAdapter;
import com.eldara.im.chat.adapter.GroupChatCallPanelAdapter;
import com.eldara.im.chat.adapter.MsgLongActionPopRvAdapter;
import com.eldara.im.chat.api.GroupNoticeCheckApi;
import com.eldara.im.chat.databinding.ActivityChatBinding;
import com.eldara.im.chat.pop.MessageAtPickerPopup;
import com.eldara.im.chat.pop.MsgLongActionPop;
import com.eldara.imsdk.db.greendao.GroupEntity;
import com.eldara.imsdk.netty.model.GroupMember;
import com.eldara.imsdk.netty.model.MsgBean;
import com.eldara.imsdk.netty.model.call.BizCallEvent;
import com.eldara.imsdk.netty.model.call.CallMemberDTO;
import com.eldara.imsdk.netty.model.call.GroupCallNotifyEvent;
import com.eldara.imsdk.netty.model.call.ICallEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.AccountHelper;
import unnamed.CallManager;
import unnamed.ChatModuleProvider;
import unnamed.ChatUtils;
import unnamed.ChatViewHelper;
import unnamed.ConversationCache;
import unnamed.DialogBuilder;
import unnamed.ErrorMessageHelper;
import unnamed.GroupCallCallback;
import unnamed.GroupEventHub;
import unnamed.GroupInfoCallback;
import unnamed.GroupMembersCallback;
import unnamed.HttpHelper;
import unnamed.HttpObserver;
import unnamed.ImManager;
import unnamed.IntentFactory;
import unnamed.LifecycleHolder;
import unnamed.MessageCallback;
import unnamed.MessageListCallback;
import unnamed.MessageManager;
import unnamed.MuteCallback;
import unnamed.MuteStatusCallback;
import unnamed.NoticeContentFormatter;
import unnamed.ServerTime;
import unnamed.TimeFormatter;
import unnamed.ToastUtil;
import unnamed.UserManager;

/** 群聊 */
@SuppressLint("SetTextI18n")
public class GroupChatActivity extends ChatActivity<ActivityChatBinding> {

    /**
     * Holds the popup most recently built by showMsgActionPopup; a new one replaces it on every
     * avatar long-press.
     */
    public AttachPopupView longActionPopup;
    /** At 选择器 */
    public MessageAtPickerPopup atPickerPopup;
    /** 群组实体 */
    public GroupEntity groupEntity;
    /** 通话面板 适配器 */
    public GroupChatCallPanelAdapter callPanelAdapter;
    /** 经典群通话 当前通话事件 */
    public GroupCallNotifyEvent groupCallNotifyEvent;
    /** 业务群通话 当前通话事件 */
    public BizCallEvent bizCallEvent;
    /** 群通话是否可用 */
    public boolean groupCallEnabled = true;
    /** 是否使用经典群通话 */
    public boolean useGroupCallNotify = true;

    /** 禁言倒计时计时器 */
    public Timer muteCountdownTimer;

    /**
     * 成员详情返回后刷新消息
     */
    public ActivityResultLauncher<Intent> contactDetailLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only a RESULT_OK return reloads the history; a cancelled detail page leaves
                    // the current list untouched.
                    if (result.getResultCode() == RESULT_OK) {
                        loadMessages();
                    }
                }
            });


    /**
     * 获取群成员，显示 @ 选择器
     */
    @Override
    public void onAtPickerRequested() {
        // Without loaded group info no role can be checked, so the picker is never shown before
        // the first group load.
        if (groupEntity == null) return;

        // 私聊模式下普通成员不可获取
        if (groupEntity.isPrivateChat() && getGroupRole() == 0)
            return;

        // Members are fetched on every request and cached on the entity before the picker is built
        // from them; on failure only the mapped error toast appears and no picker opens.
        ImManager.getInstance().getGroupMembers(chatId,
                new GroupMembersCallback() {
                    @Override
                    public void onMembers(List<GroupMember> list) {
                        // 群成员列表
                        getGroupEntity().setGroupMemberList(list);

                        // 显示内容
                        showAtPicker(list);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        ToastUtil.showToast(ErrorMessageHelper.getInstance().getErrorMessage(code, msg));
                    }
                });
    }

    /**
     * 获取、设置视频通话状态
     */
    public final void fetchCallStatus() {
        // The second argument asks for business-call status when classic mode is off. The callback
        // hands the result to the handler matching the returned flag, and each handler discards
        // events that do not belong to the active mode.
        ImManager.getInstance().getGroupCallStatus(chatId,
                !useGroupCallNotify,
                new GroupCallCallback() {
                    @Override
                    public void onResult(boolean isBizGroupCall, ICallEvent event) {
                        if (isBizGroupCall) {
                            handleBizCall((BizCallEvent) event);
                        } else {
                            handleGroupCallEvent((GroupCallNotifyEvent) event);
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // 失败不处理
                    }
                });
    }

    /**
     * 业务群通话事件
     */
    public final void handleBizCall(BizCallEvent bizCallEvent) {
        // Clearing the field before returning means a business event is never kept while classic
        // mode is active or when the server reports no call.
        if (useGroupCallNotify || bizCallEvent == null) {
            // 未使用业务群通话||无通话事件
            this.bizCallEvent = null;
            return;
        } else {
            // 不是当前群
            if (!chatId.equals(bizCallEvent.getChatId()))
                return;
            // 当前用户已在通话中
            CallMemberDTO user = new CallMemberDTO();
            // The current user is represented by a DTO carrying only the id ("" when userInfo is
            // absent), so the contains check below depends on CallMemberDTO equality.
            user.setId(userInfo == null ? "" : userInfo.getUserUid());
            // A user already in the room gets no panel, and the previously stored event is left
            // unchanged.
            if (bizCallEvent.getRoomUsers().contains(user))
                return;
        }
        // Stored before any view work so restoreCallPanel can replay the same event later.
        this.bizCallEvent = bizCallEvent;

        // In select mode the panel is hidden instead of updated while the event stays stored.
        // Otherwise setList must run before the visibility and header updates, because both read
        // the adapter's list.
        if (messageAdapter == null || !messageAdapter.isSelectMode()) {
            // 刷新通话状态面板
            mBinding.areaCallPanel.getHeaderLayout()
                    .findViewById(R.id.iv_call_header_mode)
                    .setBackgroundResource(bizCallEvent.isVideo() ? R.drawable.ic_call_video : R.drawable.ic_call_audio);
            // 刷新通话内容面板
            this.callPanelAdapter.setList(bizCallEvent.getRoomUsers());

            // 刷新通话面板可视状态
            updateCallPanelVisibility();
            // 刷新通话状态面板 状态(视频通话||语音通话, 通话人数)
            updateCallHeader(bizCallEvent.isVideo());
        } else {
            // Hidden only; the stored event survives for a later restoreCallPanel.
            mBinding.areaCallPanel.setVisibility(View.GONE);
        }
    }

    /**
     * 经典群通话事件
     */
    public final void handleGroupCallEvent(GroupCallNotifyEvent event) {
        // Mirrors handleBizCall for classic mode: wrong mode or no event clears the stored classic
        // event.
        if (!useGroupCallNotify || event == null) {
            // 未使用经典群通话||无通话事件
            this.groupCallNotifyEvent = null;
            return;
        } else {
            // 不是当前群
            if (!chatId.equals(event.getChat_id()))
                return;
            // 当前用户已在通话中
            CallMemberDTO user = new CallMemberDTO();
            // As in handleBizCall, the current user is matched by id only against the participant
            // list.
            user.setId(userInfo == null ? "" : userInfo.getUserUid());
            if (event.getParticipantDTOs().contains(user))
                return;
        }
        this.groupCallNotifyEvent = event;

        // Classic mode encodes video as mode 0; any other mode value is shown with the audio icon
        // and text.
        if (messageAdapter == null || !messageAdapter.isSelectMode()) {
            // 刷新通话状态面板
            mBinding.areaCallPanel.getHeaderLayout()
                    .findViewById(R.id.iv_call_header_mode)
                    .setBackgroundResource(event.getMode() == 0 ? R.drawable.ic_call_video : R.drawable.ic_call_audio);

            // 刷新通话内容面板
            this.callPanelAdapter.setList(event.getParticipantDTOs());
            // 刷新通话面板可视状态
            updateCallPanelVisibility();
            // 刷新通话状态面板
            updateCallHeader(event.getMode() == 0);
        } else {
            // Select mode hides the panel but keeps groupCallNotifyEvent for restoreCallPanel.
            mBinding.areaCallPanel.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新通话状态面板
     */
    public final void updateCallHeader(boolean isVideo) {
        // An empty participant list means the call is over, so clearCallState drops both stored
        // events and hides the panel. The header text below is still set, with a count of 0.
        if (this.callPanelAdapter.getData().size() == 0) {
            clearCallState();
        }

        TextView tvCallHeaderContent = mBinding.areaCallPanel
                .getHeaderLayout()
                .findViewById(R.id.tv_call_header_content);
        // The participant count is the format argument. For example, three participants in a video
        // call give the video-call string formatted with 3.
        tvCallHeaderContent.setText(
                StringUtils.getString(
                        isVideo ? R.string.chat_call_on_video_call : R.string.chat_call_on_voice_call,
                        callPanelAdapter.getData().size()
                )
        );
    }

    /**
     * 刷新通话面板可视状态(通话可用且有通话人时显示)
     */
    public final void updateCallPanelVisibility() {
        // Both conditions are needed: updateNetCall can disable calls while participants exist,
        // and a call with nobody left must not leave an empty panel on screen.
        if (groupCallEnabled && !callPanelAdapter.getData().isEmpty()) {
            mBinding.areaCallPanel.setVisibility(View.VISIBLE);
        } else {
            mBinding.areaCallPanel.setVisibility(View.GONE);
        }
    }

    /**
     * 经典群通话状态事件(加入or离开群通话)
     */
    @SuppressLint("NotifyDataSetChanged")
    public final void updateCallMembers(GroupCallNotifyEvent event, MsgBean msgBean, boolean isJoin) {
        // Join and leave notices are ignored entirely in business-call mode.
        if (!useGroupCallNotify) return;

        // 不是当前群的通知
        if (!chatId.equals(event.getChat_id()))
            return;

        // 当前没在通话，需要拉下通话详情
        if (groupCallNotifyEvent == null || mBinding.areaCallPanel.getVisibility() != View.VISIBLE) {
            // With no stored event, or a panel that is not visible, there is no known list to
            // patch incrementally, so the full status is fetched instead.
            fetchCallStatus();
            return;
        }

        // 操作的通话人
        CallMemberDTO operationUser = new CallMemberDTO();
        // The acting member is built from the message's sender fields; finding an existing entry
        // relies on CallMemberDTO equality.
        operationUser.setId(msgBean.getFromRealUid());
        operationUser.setName(msgBean.getFromNickName());
        operationUser.setAvatar(msgBean.getFromAvatar());

        // A join adds the member only if absent, so duplicate join notices never duplicate an
        // avatar. A leave removes the matching entry if there is one.
        if (isJoin && !callPanelAdapter.getData().contains(operationUser)) {
            // 加入
            callPanelAdapter.getData().add(operationUser);
        } else if (!isJoin) {
            // 离开
            callPanelAdapter.getData().remove(operationUser);
        }
        // The adapter list is changed in place, so a full refresh is required. updateCallHeader
        // then clears all call state if the last member has left.
        callPanelAdapter.notifyDataSetChanged();
        // 刷新通话状态面板
        updateCallHeader(event.getMode() == 0);
    }

    /**
     * 业务群通话状态事件(加入||离开群通话)
     */
    @SuppressLint("NotifyDataSetChanged")
    public final void updateBizCallMembers(BizCallEvent event, boolean isJoin) {
        // Ignored entirely while classic mode is active.
        if (useGroupCallNotify) return;

        // 不是当前群的通知
        if (!chatId.equals(event.getChatId()))
            return;

        // 当前没在通话，需要拉下通话详情
        if (bizCallEvent == null || mBinding.areaCallPanel.getVisibility() != View.VISIBLE) {
            // Same fallback as the classic path: without a stored business event or a visible
            // panel, the full status is fetched instead of patching.
            fetchCallStatus();
            return;
        }

        // 更新通话人
        if (event.getOperatedUsers() == null) return;
        // Each operated user is added (if absent) or removed, so one message can move several
        // participants at once.
        for (CallMemberDTO operationUser : event.getOperatedUsers()) {
            if (isJoin && !callPanelAdapter.getData().contains(operationUser)) {
                // 加入
                callPanelAdapter.getData().add(operationUser);
            } else if (!isJoin) {
                // 离开
                callPanelAdapter.getData().remove(operationUser);
            }
        }
        // Refreshed once after the loop; the header then reflects the new count or clears the call
        // when nobody is left.
        callPanelAdapter.notifyDataSetChanged();
        // 刷新通话状态面板
        updateCallHeader(event.isVideo());
    }

    /**
     * 清空通话相关状态
     */
    public final void clearCallState() {
        // 清空本地通话事件信息
        this.groupCallNotifyEvent = null;
        this.bizCallEvent = null;
        // The panel is collapsed with hide(true) before being set GONE. The participant list is
        // cleared last, so the next handler call starts from an empty list.
        mBinding.areaCallPanel.hide(true);
        mBinding.areaCallPanel.setVisibility(View.GONE);
        this.callPanelAdapter.getData().clear();
    }

    /**
     * 设置 群信息(名称 人数
     */
    public final void setGroupName(String groupName) {
        // chatName is updated even without an entity, so later fallbacks such as onFail in
        // refreshGroupState reuse the latest name.
        chatName = groupName;
        if (groupEntity != null) {
            groupEntity.setGroupName(groupName);

            String countText;
            // The string "true" for the show-count setting shows the count to every role, skipping
            // the boot-config check.
            if ("true".equals(UserManager.getInstance().getShowMemberCount())) {
                countText = "(" + groupEntity.getMemberCount() + ")";
            } else {
                // Defaults to admin-only when boot config is missing. For example, with value 1 a
                // role 0 member sees "Name" while role 1 or 2 sees "Name(25)".
                boolean onlyAdminView = true;
                BootInfo bootInfo = UserManager.getInstance().getBootInfo();
                if (bootInfo != null && bootInfo.getConfigInfo() != null) {
                    // 配置为1时仅管理员可见群人数
                    onlyAdminView = bootInfo.getConfigInfo().getOnlyAllowAdminViewGroupPersonCount() == 1;
                }
                if (onlyAdminView) {
                    if (getGroupRole() == 2 || getGroupRole() == 1) {
                        countText = "(" + groupEntity.getMemberCount() + ")";
                    } else {
                        countText = "";
                    }
                } else {
                    countText = "(" + groupEntity.getMemberCount() + ")";
                }
            }
            chatTitleView.setText(groupName + countText);
            // Without a count the plain text set above is final. Otherwise fitting is posted so it
            // runs after the text has been applied to the view.
            if (TextUtils.isEmpty(countText)) return;
            chatTitleView.post(new Runnable() {
                @Override
                public void run() {
                    ChatViewHelper.fitTitle(chatTitleView, groupName, countText, 0);
                }
            });
        } else {
            chatTitleView.setText(groupName);
        }

    }

    /**
     * 通知 群聊信息(群人数)
     */
    @Override
    public void updateChatInfo(boolean isRefresh) {
        // Uses the same visibility rules as setGroupName but yields only the bare number, for
        // example "25" or "". It is reported to the chat info listener with type 2.
        String countText;
        if (groupEntity != null) {
            if ("true".equals(UserManager.getInstance().getShowMemberCount())) {
                countText = String.valueOf(groupEntity.getMemberCount());
            } else {
                BootInfo bootInfo = UserManager.getInstance().getBootInfo();
                // 配置为1时仅管理员可见群人数
                boolean onlyAdminView = bootInfo == null || bootInfo.getConfigInfo() == null
                        || bootInfo.getConfigInfo().getOnlyAllowAdminViewGroupPersonCount() == 1;
                if (!onlyAdminView || getGroupRole() == 2 || getGroupRole() == 1) {
                    countText = String.valueOf(groupEntity.getMemberCount());
                } else {
                    countText = "";
                }
            }
        } else {
            countText = "";
        }
        ChatModuleProvider.getInstance().getChatInfoListener().onChatInfoChanged(2, isRefresh, chatId, countText);
    }

    @Override
    public void initView() {
        // 启用输入支持@
        isGroupChat = true;
        // isGroupChat is set before super.initView so the base setup already sees a group chat,
        // for example for @ input.
        super.initView();

        // 隐藏标题人数
        chatTitleView.setText(chatName + "");
        mTitleNum.setVisibility(View.GONE);

        // 初始化 通话面板
        initCallPanel();

        // 先隐藏群管理入口
        headerMenuView.setVisibility(View.GONE);

        try {
            // 配置参数为0时使用经典群通话
            useGroupCallNotify = UserManager.getInstance().getBootInfo().getConfigInfo().getVideo_source_config().equals("0");
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * 初始化 通话面板
     */
    public final void initCallPanel() {
        // 通话面板配置
        mBinding.areaCallPanel.setStatusChangeListener(isTop -> setCallPanelStyle(isTop));
        // 通话面板 -> 加入通话
        click(mBinding.areaCallPanel.getContentLayout().findViewById(R.id.bt_call_content_join), (view) -> onJoinCallClick(view));
        // 通话面板内容
        callPanelAdapter = new GroupChatCallPanelAdapter(R.layout.item_chat_call_panel);
        RecyclerView rvGroupCallPanel = mBinding.areaCallPanel.getContentLayout().findViewById(R.id.rv_call_content);
        // Participants are laid out in a 6-column grid with 5dp spacing between avatars.
        rvGroupCallPanel.setLayoutManager(new GridLayoutManager(this, 6));
        rvGroupCallPanel.addItemDecoration(new GridSpacingItemDecoration(6, SizeUtils.dp2px(5), false));
        rvGroupCallPanel.setAdapter(callPanelAdapter);
    }

    /**
     * 通话面板 -> 样式事件(置顶 非置顶)
     *
     * @param isTop 是否置顶
     */
    private void setCallPanelStyle(boolean isTop) {
        // Swaps only the header background between the pinned and normal drawables.
        mBinding.areaCallPanel.getHeaderLayout().findViewById(R.id.area_call_header).setBackgroundResource(isTop ? R.drawable.bg_chat_call_panel_top : R.drawable.bg_chat_call_panel_normal);
    }

    /**
     * 通话面板 -> 加入通话
     */
    private void onJoinCallClick(View view) {
        // The panel's join button routes through joinCall, which checks visibility and the stored
        // event.
        joinCall();
    }

    /**
     * 设置 群信息
     *
     * @param refreshMuteStatus true-同时刷新禁言状态
     */
    public final void refreshGroupInfo(boolean refreshMuteStatus) {
        // The flag is passed on as refreshMuteStatus, so true also re-checks the mute status. Notice
        // and call state are not refreshed.
        refreshGroupState(refreshMuteStatus, false, false, false);
    }

    /**
     * 更新 群信息(名称&网络电话
     */
    public final void refreshGroupState(boolean refreshMuteStatus, boolean refreshNotice, boolean refreshCall, boolean showErrorDialog) {
        // There are three outcomes. onGroupError stores whatever entity came back and shows the
        // invalid or banned state; onFail only redraws the title from chatName; onGroupInfo
        // refreshes everything and then runs the optional steps chosen by the flags.
        ImManager.getInstance().getGroupInfo(chatId, new GroupInfoCallback() {
            @Override
            public void onGroupError(GroupEntity entity, int code) {
                // 存下群组实体
                setGroupEntity(entity);

                // The entity sent with an error may be null, so title and call state are refreshed
                // only when one was stored.
                if (getGroupEntity() != null) {
                    // 群名称
                    String groupName = entity.getGroupName();
                    setGroupName(groupName);
                    // 网络通话
                    boolean isNetCall = entity.isNetCall();
                    updateNetCall(isNetCall);
                }
                // The management entry is hidden on every error code.
                headerMenuView.setVisibility(View.GONE);

                // Codes -1, -2 and -4 show the invalid-group state, with a dialog only when
                // showErrorDialog is set. Code -3 shows the banned state, and any other code only
                // hides the entry.
                switch (code) {
                    case -1:
                        showGroupInvalid(StringUtils.getString(R.string.business_code_41002), showErrorDialog);
                        break;
                    case -2:
                        showGroupInvalid(StringUtils.getString(R.string.chat_msg_group_del_already), showErrorDialog);
                        break;
                    case -3:
                        showGroupBanned(StringUtils.getString(R.string.chat_group_error_interdiction));
                        break;
                    case -4:
                        showGroupInvalid(StringUtils.getString(R.string.chat_group_error_not_in), showErrorDialog);
                        break;
                }
            }

            @Override
            public void onFail(int code, String msg) {
                setGroupName(chatName);
            }

            @Override
            public void onGroupInfo(GroupEntity entity) {
                // 存下群组实体
                setGroupEntity(entity);
                // 下发活跃度开关
                messageAdapter.setActiveEnabled(getGroupEntity().getIsActiveEnabled());
                // A full refresh lets every row pick up the activity flag from the new entity.
                messageAdapter.notifyDataSetChanged();
                // 群禁言状态
                long canMsgTime = entity.getCanMsgTime();
                // A zero value is ignored and an unchanged value is not reapplied. Only a new
                // non-zero time updates the UI and is cached per chat.
                if (canMsgTime != 0 && UserManager.getInstance().getCanMsgTime(chatId) != canMsgTime) {
                    // 更新禁言 + 保存禁言时间
                    updateCanMsgTime(canMsgTime, 0L);
                    UserManager.getInstance().setCanMsgTime(chatId, canMsgTime);
                }

                // 显示 群名称(+网络通话) UI
                setGroupName(entity.getGroupName());
                // The avatar is stored both in chatAvatar and on the entity.
                setGroupAvatar(entity.getGroupAvatar());
                // Runs after the entity is stored, so the role check in updateNetCall sees the
                // fresh role.
                updateNetCall(entity.isNetCall());

                // The optional follow-ups run only after setGroupEntity because each reads the
                // entity; showGroupNotice in particular needs it to be non-null.
                if (refreshMuteStatus) {
                    // 更新 群禁言状态UI
                    checkMuteStatus();
                }
                if (refreshNotice) {
                    // 显示 群公告
                    showGroupNotice();
                }
                if (refreshCall) {
                    // 显示 通话状态UI
                    fetchCallStatus();
                }
                // 显示 群管理入口
                headerMenuView.setVisibility(entity.getUserGroupRole() == 0 ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * 更新 群公告栏显示
     */
    @Override
    public void updateNoticeBar(boolean hide) {
        // Does nothing until group info is loaded or when the group has no notice id, so hiding
        // never touches a bar that was never filled.
        if (groupEntity == null) return;
        GroupEntity.GroupNoticeDTO notice = groupEntity.getGroupNotice();
        if (notice == null || TextUtils.isEmpty(notice.getNoticeId())) return;
        if (!hide) {
            mBinding.areaGroupNotice.setVisibility(View.VISIBLE);
            mBinding.tvGroupNotice.setText(NoticeContentFormatter.format(notice));
        } else {
            mBinding.areaGroupNotice.setVisibility(View.GONE);
            mBinding.tvGroupNotice.setText("");
        }
    }

    /**
     * 显示 群公告
     */
    public final void showGroupNotice() {
        // Requires a loaded groupEntity; it is reached from onGroupInfo after the entity has been
        // stored.
        GroupEntity.GroupNoticeDTO notice = groupEntity.getGroupNotice();
        showNoticeBanner(notice);
    }

    /**
     * 显示 群公告栏(无公告时隐藏)
     */
    public final void showNoticeBanner(GroupEntity.GroupNoticeDTO notice) {
        if (notice != null && !TextUtils.isEmpty(notice.getNoticeId())) {
            // The notice is flagged visible even in select mode, but the bar itself is shown only
            // outside select mode.
            setNoticeVisible(true);
            if (messageAdapter != null && messageAdapter.isSelectMode()) return;
            mBinding.areaGroupNotice.setVisibility(View.VISIBLE);
            mBinding.tvGroupNotice.setText(NoticeContentFormatter.format(notice));
            return;
        }
        // A null notice or an empty notice id hides the bar, clears its text and resets the
        // visibility flag.
        mBinding.areaGroupNotice.setVisibility(View.GONE);
        mBinding.tvGroupNotice.setText("");
        setNoticeVisible(false);
    }

    /**
     * 群公告 -> 关闭公告
     */
    private void closeGroupNotice(View v) {
        if (groupEntity != null && groupEntity.getGroupNotice() != null) {
            // The bar is hidden immediately. The entity's read status is set later by
            // GroupNoticeReadCallback once the server confirms.
            ImManager.getInstance().readGroupNotice(groupEntity.getGroupId(), groupEntity.getGroupNotice().getNoticeId(), new GroupNoticeReadCallback(this));
            mBinding.areaGroupNotice.setVisibility(View.GONE);
        }
    }

    /**
     * 显示 群禁言状态
     */
    public final void checkMuteStatus() {
        // Failures are ignored, leaving the bottom bar in whatever state it had.
        ImManager.getInstance().getMuteStatus(
                chatId,
                new MuteStatusCallback() {
                    @Override
                    public void onResult(boolean allMuted, boolean groupMuted, long serverNow, long muteEndTime) {
                        updateMuteUi(allMuted, groupMuted, serverNow, muteEndTime);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // 失败不处理
                    }
                });
    }

    /**
     * 更新 群禁言状态UI
     *
     * @param allMuted             全员禁言
     * @param groupMuted           个人禁言
     * @param serverNow            服务器当前时间
     * @param muteEndTime          个人禁言到期时间
     */
    public final void updateMuteUi(boolean allMuted, boolean groupMuted, long serverNow, long muteEndTime) {
        // 隐藏软件盘
        KeyboardUtils.hideSoftInput(mBinding.chatBottomBar.getInput());

        // 防止重复倒计时
        cancelMuteCountdown();

        // The countdown is cancelled before this check, so an unloaded entity still stops a
        // running countdown, but the bar is left unchanged.
        if (groupEntity == null) return;


        // 全员禁言
        if (allMuted && groupEntity.getUserGroupRole() == 0) {
            // All-member mute blocks only role 0 members; roles 1 and 2 fall through to the
            // personal checks.
            mBinding.chatBottomBar.showPrivateChat(getString(R.string.chat_group_estoppel));
        }// 个人永久禁言
        else if (this.groupEntity.getUserGroupRole() != 2 && groupMuted && muteEndTime == -1) {
            // An end time of -1 means a permanent personal mute; role 2 is never blocked by a
            // personal mute, but role 1 is.
            mBinding.chatBottomBar.showPrivateChat(getString(R.string.chat_group_estoppel_single_forever));
        }// 个人倒计时 禁言
        else if (this.groupEntity.getUserGroupRole() != 2 && groupMuted && muteEndTime - serverNow > 1000) {
            // A timed mute counts only if more than one second remains by server time. For
            // example, end 10500 with now 10000 leaves 500 ms, so the chat area is shown instead.
            mBinding.chatBottomBar.showPrivateChat(getString(R.string.chat_group_estoppel_singling));
            startMuteCountdown(muteEndTime);
        }// 取消禁言
        else {
            // Reached for no mute, an expired or nearly expired mute, or role 2 under a personal
            // mute.
            mBinding.chatBottomBar.showChatArea();
        }
    }

    /**
     * 开始倒计时
     *
     * @param endTime 服务器倒计时结束的时间
     */
    public final void startMuteCountdown(long endTime) {
        try {
            // A new Timer is created for each countdown; updateMuteUi cancels the previous one
            // before it gets here.
            muteCountdownTimer = new Timer();
            muteCountdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread every 1000 ms starting at once. Remaining time is
                    // measured against ServerTime, and all view updates are posted to the UI
                    // thread.
                    long leftTime = endTime - ServerTime.now();
                    if (leftTime > 1000) {
                        ThreadUtils.runOnUiThread(() -> {
                            mBinding.chatBottomBar.setPrivateChatTip(getString(R.string.chat_group_estoppel_singling) + " " + TimeFormatter.formatDuration(leftTime));
                        });
                    } else {
                        ThreadUtils.runOnUiThread(() -> {
                            // With one second or less left, updateMuteUi(false, false, 0, 0)
                            // cancels this timer and shows the chat area again.
                            updateMuteUi(false, false, 0, 0);
                        });
                    }
                }
            }, 0, 1000);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * 取消倒计时
     */
    public final void cancelMuteCountdown() {
        try {
            // Setting the field to null makes repeated cancels harmless and lets the next start
            // create a fresh timer.
            if (muteCountdownTimer != null) {
                muteCountdownTimer.cancel();
                muteCountdownTimer = null;
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * 加入通话
     */
    public final void joinCall() {
        // Joining works only from a visible panel.
        if (mBinding.areaCallPanel.getVisibility() != View.VISIBLE) return;

        // The event for the active mode must be stored; otherwise the call info is reported as
        // unavailable.
        if ((useGroupCallNotify && groupCallNotifyEvent == null) || (!useGroupCallNotify && bizCallEvent == null)) {
            ToastUtil.showToast(R.string.chat_call_get_info_failed);
            return;
        }

        boolean isVideo;
        String chatId, callId;
        // The local chatId here comes from the event and shadows the activity field; callId is the
        // hash in classic mode and the call id in business mode.
        if (useGroupCallNotify) {
            isVideo = groupCallNotifyEvent.getMode() == 0;
            chatId = groupCallNotifyEvent.getChat_id();
            callId = groupCallNotifyEvent.getHash();
        } else {
            isVideo = bizCallEvent.isVideo();
            chatId = bizCallEvent.getChatId();
            callId = bizCallEvent.getCallId();
        }

        // CallManager receives the same triple in both modes.
        CallManager.getInstance().joinCall(isVideo, chatId, callId);
    }

    /**
     * 更新 网络电话状态
     */
    public final void updateNetCall(boolean isNetCall) {
        boolean enableCall;
        // 平台级音视频通话开关(无配置时视为开启)
        BootInfo bootInfo = UserManager.getInstance().getBootInfo();
        // Platform switch: a value of 1 or missing config allows calls; any other value turns
        // calls off whatever the group flag says.
        boolean platEnable = bootInfo == null || bootInfo.getConfigInfo() == null || bootInfo.getConfigInfo().getEnableAudioAndVideoCalls() == 1;
        if (platEnable) {
            // 群音视频通话开关
            if (groupEntity != null)
                groupEntity.setNetCall(isNetCall);

            // 管理员不约束
            enableCall = (getGroupRole() == 2 || getGroupRole() == 1) || !isNetCall;
            // With the platform on, isNetCall true restricts calls to roles 1 and 2. For example,
            // role 0 gets false when isNetCall is true and true when it is false.
            groupCallEnabled = enableCall;
        } else {
            if (groupEntity != null)
                groupEntity.setNetCall(false);

            enableCall = false;
            groupCallEnabled = false;
        }
        // 通话事件
        mBinding.chatBottomBar.setMenuVisibility(1001, enableCall);
        // Both call menu entries follow the same flag before the panel visibility is recomputed.
        mBinding.chatBottomBar.setMenuVisibility(1002, enableCall);

        // 刷新通话面板可视状态
        updateCallPanelVisibility();
    }

    /**
     * 语音通话按钮 -> 开始通话
     */
    @Override
    public void onCallClick(boolean isVideoCall) {
        // Disabled calls stop here before any other check.
        if (!groupCallEnabled) {
            ToastUtil.showToast(R.string.chat_call_close);
            return;
        }

        // A new call starts only when no group call is stored for either mode and the user is not
        // already in another call.
        if (groupCallNotifyEvent == null && bizCallEvent == null) {
            if (CallManager.getInstance().isInCall()) {
                ToastUtil.showToast(R.string.chat_call_on_calling);
                return;
            }

            // 跳转到 选通话对象页面
            Intent intent = IntentFactory.create("com.eldara.imsdk.contact.activity.ContactRemoveActivity");
            intent.putExtra("mChatId", chatId);
            intent.putExtra("isGroupCall", true);
            intent.putExtra("isGroupCallVideo", isVideoCall);
            // The current user's id is passed as already invited, or "" when userInfo is not set.
            intent.putExtra("invitedContactIds", CollectionUtils.newArrayListNotNull(userInfo == null ? "" : userInfo.getUserUid()));
            startActivity(intent);
        } else {
            // 提示 正在通话
            ToastUtil.showToast(R.string.chat_call_group_already_have_call);
        }
    }

    /**
     * 跳转到 群聊 设置页面
     */
    @Override
    public void openChatManage() {
        // The settings result comes back through chatSettingLauncher.
        chatSettingLauncher.launch(
                GroupChatSettingActivity.createIntent(this, chatId, chatName, chatAvatar));
    }

    /**
     * 清空聊天记录
     */
    public ActivityResultLauncher<Intent> chatSettingLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onClearHistoryResult);

    /**
     * 清空聊天记录回调
     */
    private void onClearHistoryResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            // Only a result carrying isClearHistory=true reloads; any other return from settings
            // does nothing here.
            if (data != null && data.getBooleanExtra("isClearHistory", false)) {
                reloadMessages(true, null);
            }
        }
    }

    /**
     * 显示 @ 成员选择器
     */
    public final void showAtPicker(List<GroupMember> dataList) {
        if (dataList == null) {
            ToastUtil.showToast(R.string.chat_message_toast_get_group_member_fail);
            return;
        }

        // The "-1" entry for @all always comes first, ahead of the members.
        List<MessageAtPickerPopup.AtMember> list = new CopyOnWriteArrayList<>();

        // 添加 所有人
        list.add(new MessageAtPickerPopup.AtMember("-1", null, getString(R.string.chat_group_at_all)));

        // 添加 成员(跳过角色为3的成员)
        for (GroupMember item : dataList) {
            if (item.getRole() == 3) continue;
            list.add(new MessageAtPickerPopup.AtMember(
                    item.getUserUid(),
                    item.getUserAvatar(),
                    item.getUserNickname(),
                    item.getRealSendName(),
                    item.getNicknameInGroup(),
                    item.getRoleName(),
                    item.getRoleNameEn(),
                    item.getHeadWearUrl()
            ));
        }

        // 显示列表
        if (atPickerPopup == null) {
            // The popup is built once and then reused; later calls only replace its member list.
            atPickerPopup = new MessageAtPickerPopup(this, list, chatId,
                    member -> {
                        insertAtMember(member);
                    });
        } else {
            // 刷新列表
            atPickerPopup.setMembers(list);
        }

        KeyboardUtils.hideSoftInput(getWindow());  // 隐藏软件盘
        // The keyboard is hidden above and autoOpenKeyboard(false) keeps the picker from bringing
        // it back.
        new DialogBuilder.Builder(this).autoOpenKeyboard(false).create(atPickerPopup).show();
    }

    /**
     * 恢复 通话面板
     */
    @Override
    public void restoreCallPanel() {
        // The business event wins when both are stored. The handlers re-check mode, chat and
        // membership before showing anything.
        if (bizCallEvent != null) {
            handleBizCall(bizCallEvent);
        } else if (groupCallNotifyEvent != null) {
            handleGroupCallEvent(groupCallNotifyEvent);
        }
    }


    /**
     * 接收消息
     */

    @Override
    public boolean interceptMessage(MsgBean msgBean, String fp) {
        // A true return hides the message from the list and false lets it through. Recalled
        // messages whose recall type is not positive are hidden.
        if (msgBean.getMessageType() == MsgBean.TYPE_RECALLED && msgBean.getBackMsgType() <= 0) {
            return true;
        }
        if (msgBean.getMessageType() == 20) {
            // Status 1 shows the panel and keeps the message. Statuses 3, 4, 5, 7 and 12 remove
            // operated users, 9 and 10 add them, 11 ends the call and keeps the message, and any
            // other status is hidden.
            switch (msgBean.getBizCallEvent().getStatus()) {
                case 1:
                    // 显示通话面板
                    handleBizCall(msgBean.getBizCallEvent());
                    return false;
                case 3:
                case 4:
                case 5:
                case 7:
                case 12:
                    // 移除通话人，不显示提示界面
                    updateBizCallMembers(msgBean.getBizCallEvent(), false);
                    return true;
                case 9:
                case 10:
                    // 加入通话人
                    updateBizCallMembers(msgBean.getBizCallEvent(), true);
                    return true;
                case 11:
                    clearCallState();
                    return false;
                default:
                    //不显示提示界面
                    return true;
            }
        }
        // Everything else is dispatched on display type. Many group-state notices stay visible
        // only while the group's inform status is on.
        switch (msgBean.getDisplayType()) {
            case 219:
            case 208:
            case 213:
            case 2131:
                // 刷新 群公告
                refreshGroupState(false, true, false, false);
                // With inform status off this returns true and hides the notice, but the refresh
                // still runs.
                return !hasInformStatus();

            case 220:
            case 232:
            case 2201:
                return !hasInformStatus();

            case 231:
                // 群头像
                setGroupAvatar(msgBean.getSystemMsgContent().getExtra());
                return !hasInformStatus();

            case 2031:
                showGroupInvalid(StringUtils.getString(R.string.chat_msg_group_quit_by_me), false);
                return false;

            case 204:
            case 215:
            case 2042:
            case 2044:
            case 2151:
                // These cases have no break: refreshMemberState runs first, then they fall through
                // to the shared refresh below.
                refreshMemberState();
                // 继续执行下方刷新
            case 203:
            case 2032:
            case 2152:
            case 2153:
            case 2154:
            case 2155:
                // 刷新 群信息(名称&网络电话)
                refreshGroupInfo(false);

                // 刷新消息
                if (chatId != null) ImManager.getInstance().syncMessages(chatId, null);

                // Content marked as not needing display is hidden whatever the inform status.
                if (!msgBean.getSystemMsgContent().isNeedDisplay()) return true;

                return !hasInformStatus();

            case 2041:
                // With inform status off the screen closes at once. With it on, the message stays
                // and the quit state is shown without a dialog.
                if (!hasInformStatus()) {
                    exitChat();
                    return true;
                }
                showGroupInvalid(StringUtils.getString(R.string.chat_msg_group_quite_already), false);
                return false;

            case 205:
                // Same handling as 2041, but with the group-deleted text.
                if (!hasInformStatus()) {
                    exitChat();
                    return true;
                }
                showGroupInvalid(StringUtils.getString(R.string.chat_msg_group_del_already), false);
                return false;

            case 207:
            case 2071:
            case 2212:
            case 2213:
                // 刷新 群禁言状态
                checkMuteStatus();
                // Mute-related notices re-query the server and never change the entity directly.
                return !hasInformStatus();

            case 206:
            case 211:
            case 2111:
                // 刷新 群信息 + 群禁言状态
                refreshGroupInfo(true);
                // Reloads the history so the list reflects the change behind these notices.
                loadMessages();
                if (!msgBean.getSystemMsgContent().isNeedDisplay()) return true;
                return !hasInformStatus();

            // Type 200 depends only on the needDisplay flag and ignores inform status.
            case 200:
                // 是否显示
                return !msgBean.getSystemMsgContent().isNeedDisplay();

            case 234:// 通话开关开启
                // The switch notices from here on change state and are always hidden.
                updateNetCall(true);
                return true;

            case 2341:// 通话开关关闭
                updateNetCall(false);
                return true;

            case 236:// 消息提醒开启
                setMessageInform(true);
                return true;

            case 2361:// 消息提醒关闭
                setMessageInform(false);
                return true;

            case 238:// 状态通知显示开启
                setGroupInformStatus(true);
                return true;

            case 2381:// 状态通知显示关闭
                setGroupInformStatus(false);
                return true;

            case 504:// 群通话
                // The classic call start stays visible as a message and also updates the panel.
                this.handleGroupCallEvent(msgBean.getSystemMsgContent().getExtraGroupCall());
                return false;

            case 2061:
                // 刷新 群信息 + 群禁言状态
                refreshGroupInfo(true);
                loadMessages();
                // Like 206 but always hidden, whatever needDisplay says.
                return true;

            case 2091:
                onGroupStatusNotify();
                return true;

            case 212:// 私聊模式开启
                setPrivateChat(true);
                return true;

            case 2121:// 私聊模式关闭
                setPrivateChat(false);
                return true;

            case 209:
                // 群组被封禁
                showGroupBanned(StringUtils.getString(R.string.chat_group_error_interdiction));
                // The banned state is shown and the notice itself is hidden.
                return true;

            case 210:// 群名称变更
                setGroupName(msgBean.getSystemMsgContent().getExtra());
                return !hasInformStatus();

            case 5041:// 群通话结束
                // Ending the call clears state for both modes and keeps the message visible.
                clearCallState();
                return false;

            case 5042:// 加入通话
                // Join and leave notices only patch the participant list and are hidden.
                updateCallMembers(msgBean.getSystemMsgContent().getExtraGroupCall(), msgBean, true);
                return true;

            case 5043:// 退出通话
                updateCallMembers(msgBean.getSystemMsgContent().getExtraGroupCall(), msgBean, false);
                return true;
        }

        // Display types not listed above are shown.
        return false;
    }

    /**
     * 是否显示 群状态
     */
    public final boolean hasInformStatus() {
        if (groupEntity != null) {
            // Returns false until group info is loaded, so before that most state notices are
            // hidden.
            return groupEntity.isGroupInformStatus();
        } else {
            return false;
        }
    }

    /**
     * 刷新消息
     */
    public final void loadMessages() {
        // The anchor is the local send time of the first item, or 0 for an empty list. The result
        // replaces the whole list through reloadMessages.
        ImManager.getInstance().loadHistory(chatId, true, (messageAdapter.getItemCount() == 0 ? 0 : messageAdapter.getMessage(0).getLocalSendTime()), new MessageListCallback() {
            @Override
            public void onMessages(List<MsgBean> list, boolean hasMore, boolean hasDataFromCache) {
                reloadMessages(list);
            }
        });
    }

    /**
     * 设置(群)显示头像
     */
    public final void setGroupAvatar(String groupAvatar) {
        chatAvatar = groupAvatar;
        if (groupEntity != null)
            groupEntity.setGroupAvatar(groupAvatar);
    }

    /**
     * 设置(群)隐私模式开关
     */
    public final void setPrivateChat(boolean state) {
        if (groupEntity != null)
            groupEntity.setPrivateChat(state);
    }

    /**
     * 设置(群)消息提醒开关
     */
    public final void setMessageInform(boolean state) {
        if (groupEntity != null)
            groupEntity.setMessageInform(state);
    }

    /**
     * 设置(群)状态通知显示开关
     */
    public final void setGroupInformStatus(boolean state) {
        if (groupEntity != null)
            groupEntity.setIsGroupInformStatus(state);
    }

    /**
     * 用拉取到的消息替换列表
     */
    public final void reloadMessages(List<MsgBean> list) {
        // fpMap is rebuilt with "1" for every fp in the new list so it stays in step with
        // messageList; duplicate fps collapse into one key.
        fpMap.clear();
        messageList.clear();
        for (int i = 0; i < list.size(); i++) {
            MsgBean msgBean = list.get(i);
            fpMap.put(msgBean.getFp(), "1");
        }
        messageList.addAll(0, list);
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * 链接点击(类型2打开群公告)
     */
    @Override
    public void onLinkClick(int position, ChatLinkRvAdapter.LinkItem item) {
        // Type 2 links open the notice list instead of the base handling.
        if (item.getType() == 2) {
            openGroupNotice(null);
            return;
        }
        super.onLinkClick(position, item);
    }

    @Override
    public void openGroupNotice(MsgBean msgBean) {
        // Nothing opens before group info is loaded. A message opens its notice after a deletion
        // check; otherwise the list opens with the user's role.
        if (groupEntity == null) return;
        if (msgBean != null) {
            checkAndOpenNotice(msgBean);
        } else {
            GroupNoticeListActivity.launch(this, chatId, getGroupRole());
        }
    }

    public final void checkAndOpenNotice(MsgBean msgBean) {
        if (msgBean == null) return;

        // 网络 先检测是否删除
        this.showLoadingDialog("");
        // The loading dialog shown just before is hidden in both callbacks. A null or false result
        // means the notice was deleted.
        HttpHelper.request(this, new GroupNoticeCheckApi()
                .setNoticeId(msgBean.getNoticeID()), new HttpObserver<HttpData<Boolean>>(
                new LifecycleHolder<>()) {

            @Override
            public void onSucceed(HttpData<Boolean> data) {
                hideDialog();
                if (data.getData() == null || !data.getData()) {
                    ToastUtil.showToast(R.string.chat_group_notice_tips_delete);
                    return;
                }

                // 打开群公告详情
                GroupNoticeDetailActivity.launch(GroupChatActivity.this, chatId, msgBean.getNoticeID(), getGroupRole());
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                hideDialog();
            }
        });
    }

    @Override
    public void onContactClick(MsgBean msgBean) {
        // Only the id part of the sender info is used to open the detail page.
        Pair<Boolean, String> pair = ChatUtils.getSenderInfo(msgBean, true);

        String contactId = pair.second;

        // 打开成员详情
        Intent intent = IntentFactory.create("com.eldara.imsdk.contact.activity.ContactDetailActivity");
        intent.putExtra("userId", contactId);
        contactDetailLauncher.launch(intent);
    }

    @Override
    public void onMessagesLoaded(boolean success) {
        // Once the first load has succeeded, a chat opened at a message scrolls to it (mode 3).
        if (!isComeInWithPosition || !success) return;

        scrollToMessage(positionMsgFp, positionMsgTime, 3);
    }

    /**
     * 长按消息
     */

    @Override
    public void onAvatarLongClick(View v, MsgBean messageBean) {
        // Own messages resolve to the account uid and others to the real sender uid before the
        // cached member is looked up.
        String memberId = messageBean.isMeSend() ? AccountHelper.getUserUid() : messageBean.getFromRealUid();
        // 群成员
        GroupMember groupMember = MessageManager.getInstance().getGroupMember(chatId, memberId);

        // Block and clear share the same permission rule.
        boolean canBlock = canForbidMember(messageBean, groupMember);
        boolean canClear = canForbidMember(messageBean, groupMember);

        // Mention is offered only for another sender who is in the member cache and is not role 3.
        showMsgActionPopup(v, groupMember != null && !messageBean.isMeSend() && messageBean.getGroupMemberRole() != 3, canBlock, canClear, messageBean, groupMember);
    }

    /**
     * 是否有权限封禁群成员
     */
    public final boolean canForbidMember(MsgBean messageBean, GroupMember groupMember) {
        if (messageBean == null) return false;
        if (messageBean.isMeSend()) return false;
        if (messageBean.getGroupMemberRole() == 3) return false;

        // Only roles 2 and 1 may act. For example, role 1 on a role 0 member gives true and on a
        // role 1 member false, while role 2 gives true for any cached member.
        if (getGroupRole() != 2 && getGroupRole() != 1) {
            return false;
        }

        // 群主可封禁任意成员，管理员只能封禁普通成员
        return groupMember != null && (getGroupRole() == 2 || (getGroupRole() == 1 && groupMember.getRole() == 0));
    }


    public final void showMsgActionPopup(View rowView, boolean canMention, boolean canBlock, boolean canClear, MsgBean messageBean, GroupMember groupMember) {
        // Without a cached member no popup appears, not even for mention.
        if (groupMember == null) return;

        List<MsgLongActionPopRvAdapter.ActionItem> list = new ArrayList<>();

        // @ 群成员
        if (canMention) {
            list.add(new MsgLongActionPopRvAdapter.ActionItem("@" + messageBean.getFromRealName()));
        }

        // 封禁成员
        if (canBlock) {
            list.add(new MsgLongActionPopRvAdapter.ActionItem(StringUtils.getString(R.string.contact_forbidden_forever)));
        }
        // 清空成员消息
        if (canClear) {
            list.add(new MsgLongActionPopRvAdapter.ActionItem(StringUtils.getString(R.string.contact_message_clear), R.color.color_F93A2F));
        }

        longActionPopup = new MsgLongActionPop(GroupChatActivity.this, list).setOnActionClickListener(new MsgLongActionPop.OnActionClickListener() {
            @Override
            public void onActionClick(int position, MsgLongActionPopRvAdapter.ActionItem item) {
                if (item == null || TextUtils.isEmpty(item.getText())) return;

                // Actions are told apart by comparing the item text with these string resources;
                // any other text is treated as a mention.
                if (item.getText().equals(StringUtils.getString(R.string.contact_forbidden_forever))) {
                    showForbidConfirm(messageBean);
                } else if (item.getText().equals(StringUtils.getString(R.string.contact_message_clear))) {
                    showClearMessageConfirm(messageBean);
                } else {
                    // @ 群成员
                    mBinding.chatBottomBar.addMention(messageBean.getFromRealUid(), messageBean.getFromRealName());
                }
            }
        });
        // In dark mode the popup uses the dark theme without a shadow background, otherwise a
        // shadow. It is destroyed on dismiss and rebuilt on each long-press.
        new DialogBuilder.Builder(this)
                .darkTheme(UiModeUtil.isDarkMode(this)).shadowBackground(!UiModeUtil.isDarkMode(this)).statusBarShadow(false).destroyOnDismiss(true)
                .attachView(rowView)
                .create(longActionPopup)
                .show();
    }


    /**
     * 清空群成员消息
     */
    public final void clearMemberMessages(GroupMember groupMember) {
        // Needs a non-null member; the confirm path only reaches here after a member lookup.
        String memberId = groupMember.getUserUid();
        // 执行
        ImManager.getInstance().clearMemberMessages(chatId, CollectionUtils.newArrayList(memberId), new MessageCallback() {

            @Override
            public void onSuccess() {
                // 清空 成员消息
                removeUserMessages(new String[]{memberId});
                ToastUtil.showToast(R.string.business_code_10000);
            }

            @Override
            public void onFail(int code, String message) {
                hideDialog();
                ToastUtil.showToast(ErrorMessageHelper.getInstance().getErrorMessage(code, message));
            }
        });
    }

    /**
     * 显示 清空成员消息确认框
     */
    public final void showClearMessageConfirm(MsgBean messageBean) {
        // Repeats the permission rule of canForbidMember, since this is reached from a popup
        // action and the member is looked up again from the cache.
        if (messageBean == null) return;
        if (messageBean.isMeSend()) return;
        if (messageBean.getGroupMemberRole() == 3) return;

        if (getGroupRole() != 2 && getGroupRole() != 1) {
            return;
        }

        // 群成员
        GroupMember groupMember = MessageManager.getInstance().getGroupMember(chatId, messageBean.getFromRealUid());

        // 是否有权限操作该成员
        boolean canOperate = groupMember != null && (getGroupRole() == 2 || (getGroupRole() == 1 && groupMember.getRole() == 0));
        if (!canOperate) return;

        // 显示:群成员 清空指定消息(UI提示)
        CustomRightBluePopup clearMessagePopup = new CustomRightBluePopup(this, getString(R.string.contact_message_clear), getString(R.string.contact_message_clear_content, messageBean.getFromRealName()));
        new DialogBuilder.Builder(this).create(clearMessagePopup).show();
        // The listener is attached right after show; confirming runs clearMemberMessages with the
        // member found above.
        clearMessagePopup.setOnConfirmClickListener(() -> clearMemberMessages(groupMember));
    }

    /**
     * 封禁群成员
     */
    public final void forbidMember(GroupMember groupMember) {
        // 封禁用户ID
        String memberId = groupMember.getUserUid();

        // 执行
        ImManager.getInstance().muteMembers(chatId,
                1,
                -1,
                CollectionUtils.newArrayList(memberId),
                new MuteCallback() {
                    @Override
                    public void onSuccess() {
                        // A success only shows a toast; no local state changes.
                        ToastUtil.showToast(R.string.business_code_10000);
                    }

                    @Override
                    public void onFail(int code, String message) {
                        hideDialog();
                        ToastUtil.showToast(ErrorMessageHelper.getInstance().getErrorMessage(code, message));
                    }
                });
    }

    /**
     * 显示 封禁群成员确认框
     */
    public final void showForbidConfirm(MsgBean messageBean) {
        // Uses the same guard sequence as showClearMessageConfirm before offering the block
        // confirm.
        if (messageBean == null) return;
        if (messageBean.isMeSend()) return;
        if (messageBean.getGroupMemberRole() == 3) return;

        if (getGroupRole() != 2 && getGroupRole() != 1) {
            return;
        }

        // 群成员
        GroupMember groupMember = MessageManager.getInstance().getGroupMember(chatId, messageBean.getFromRealUid());

        // 是否有权限操作该成员
        boolean canOperate = groupMember != null && (getGroupRole() == 2 || (getGroupRole() == 1 && groupMember.getRole() == 0));
        if (!canOperate) return;

        // 显示:封禁群成员(UI提示)
        CustomRightBluePopup forbidPopup = new CustomRightBluePopup(this, getString(R.string.contact_forbidden_forever_tips), "");
        new DialogBuilder.Builder(this).create(forbidPopup).show();
        // Confirming runs forbidMember with the member looked up above.
        forbidPopup.setOnConfirmClickListener(() -> forbidMember(groupMember));
    }

    /**
     * 点击头像 -> 成员详情
     */
    @Override
    public void onAvatarClick(MsgBean msgBean) {
        if (groupEntity == null) return;
        String memberId = msgBean.isMeSend() ? AccountHelper.getUserUid() : msgBean.getFromRealUid();
        GroupMember groupMember = MessageManager.getInstance().getGroupMember(chatId, memberId);

        // Role 3 senders, senders missing from the member cache and members with role id 0 open no
        // detail page.
        if (msgBean.getGroupMemberRole() == 3 || groupMember == null || groupMember.getRoleId() == 0) return;
        // With the admin-side flag set to "true", any listed member's detail opens. Otherwise only
        // role 0 users in a private-chat group are refused.
        if ("true".equals(UserManager.getInstance().getAllowViewMemberDetail())) {
            // 管理端配置权限 true 可以查看详情
        } else {
            if (!groupEntity.isPrivateChat() || getGroupRole() != 0) {
                Intent intent = IntentFactory.create("com.eldara.imsdk.contact.activity.ContactDetailActivity");
                intent.putExtra("userId", memberId);
                intent.putExtra("groupId", chatId);
                contactDetailLauncher.launch(intent);
                return;
            } else {
                return;
            }
        }

        Intent intent = IntentFactory.create("com.eldara.imsdk.contact.activity.ContactDetailActivity");
        intent.putExtra("userId", memberId);
        intent.putExtra("groupId", chatId);
        contactDetailLauncher.launch(intent);
    }

    @Override
    public boolean canRecall(MsgBean msgBean, boolean isCanSend) {
        // Nothing can be recalled while sending is not allowed.
        if (!isCanSend) return false;
        boolean isAdminRegain = false;
        BootInfo bootInfo = UserManager.getInstance().getBootInfo();
        // A config value of 1 lets roles 1 and 2 recall other members' messages.
        boolean auth = bootInfo != null && bootInfo.getConfigInfo() != null && bootInfo.getConfigInfo().getGroupMangerMessageRecallTime() == 1;
        if (auth) {
            isAdminRegain = true;
        }
        // Role 2 recalls its own messages or, with the switch, any message. Role 1 recalls its own
        // or, with the switch, those whose sender role is neither 1 nor 2. Everyone else recalls
        // only their own messages within the recall window.
        return switch (getGroupRole()) {
            case 2 -> msgBean.isMeSend() || isAdminRegain; //后台配置开关开启时，群主可以撤回任意成员的消息，自己的消息也可以撤回
            case 1 -> msgBean.isMeSend() || (isAdminRegain && msgBean.getGroupMemberRole() != 2 && msgBean.getGroupMemberRole() != 1);
            default -> msgBean.isMeSend() && isInRecallTime(msgBean, bootInfo);
        };
    }

    /**
     * 发送前检查(非管理员限制发送间隔)
     */
    @Override
    public boolean checkCanSend() {
        // Roles 1 and 2 skip the interval check; other roles are refused when checkSendInterval
        // fails.
        if (getGroupRole() != 2 && getGroupRole() != 1 && !UserManager.getInstance().checkSendInterval(chatId)) {
            ToastUtil.showToast(R.string.chat_send_msg_too_fast);
            return false;
        }
        // The same server timestamp goes to the per-chat last send time, the entity and the
        // conversation cache, so all three agree.
        long sendTime = ServerTime.now();
        UserManager.getInstance().setLastSendTime(chatId, sendTime);
        if (groupEntity != null)
            groupEntity.setLocalSendTime(sendTime);
        ConversationCache.getInstance().updateLocalSendTime(chatId, sendTime);
        return true;
    }

    @Override
    public int getGroupRole() {
        // Returns role 0 until group info is loaded, so permission checks default to the
        // ordinary-member role.
        return groupEntity != null ? groupEntity.getUserGroupRole() : 0;
    }

    /**
     * 跳转群聊
     */
    public static void launchChat(Context context, String groupId, String groupName, String groupAvatar) {
        // A null or empty group id starts nothing.
        if (TextUtils.isEmpty(groupId)) return;

        Intent intent = new Intent(context, GroupChatActivity.class);
        intent.putExtra("chatId", groupId);
        intent.putExtra("chatName", groupName);
        intent.putExtra("chatAvatar", groupAvatar);
        context.startActivity(intent);
    }

    /**
     * 跳转群聊，并定位到某条消息
     *
     * @param context            context
     * @param groupId            群id
     * @param groupName          群名
     * @param groupAvatar        群头像
     * @param positionMessageFp  定位的消息fp
     * @param positionMessageTime  定位的消息发送时间
     */
    public static void launchAtPosition(
            Context context,
            String groupId,
            String groupName,
            String groupAvatar,
            String positionMessageFp,
            long positionMessageTime) {
        if (TextUtils.isEmpty(groupId)) return;

        Intent intent = new Intent(context, GroupChatActivity.class);
        intent.putExtra("chatId", groupId);
        intent.putExtra("chatName", groupName);
        intent.putExtra("chatAvatar", groupAvatar);
        // These extras carry the target message fp and send time used to position the list once it
        // opens.
        intent.putExtra("isComeInWithPosition", true);
        intent.putExtra("positionMsgFp", positionMessageFp);
        intent.putExtra("positionMsgTime", positionMessageTime);
        context.startActivity(intent);
    }

    /**
     * 群实体
     */
    public GroupEntity getGroupEntity() {
        return groupEntity;
    }

    /**
     * 群实体
     */
    private void setGroupEntity(GroupEntity groupEntity) {
        this.groupEntity = groupEntity;
    }

    /**
     * 刷新群信息、禁言状态、群公告、通话状态
     */
    @Override
    public void refreshChat() {
        // A manual refresh shows the error dialog only while inform status is off.
        this.refreshGroupState(true, true, true, !hasInformStatus());
    }

    @Override
    public Pair<Boolean, Pair<Long, Long>> getActiveInfo() {
        // Falls back to the base result until both the entity and the current user's cached member
        // exist. Then it returns the activity flag with the activity and daily scores.
        if (groupEntity == null)
            return super.getActiveInfo();
        else {
            boolean isActive = groupEntity.isActiveEnabled();
            GroupMember member = MessageManager.getInstance().getGroupMember(chatId, userUid);
            if (member == null) {
                return super.getActiveInfo();
            } else {
                return new Pair<>(isActive, new Pair<>(member.getActivityScore(), member.getDailyScore()));
            }
        }
    }

    @Override
    public void onEvent() {
        // After the base setup, the first group load fetches info, mute, notice and call state
        // without an error dialog. The GroupEventHub callbacks registered here point at this
        // instance until onDestroy clears them.
        super.onEvent();

        // 群公告 -> 关闭公告
        click(mBinding.btGroupNoticeClose, this::closeGroupNotice);

        // 群公告 -> 打开公告
        click(mBinding.areaGroupNotice, this::onGroupNoticeClick);

        // 获取群信息 + 禁言状态 + 群公告 + 通话状态
        this.refreshGroupState(true, true, true, false);

        // 重新加载消息回调
        GroupEventHub.getInstance().setOnReloadMessages(this::loadMessages);

        // 清空成员消息回调
        GroupEventHub.getInstance().setOnClearUserMessages(this::removeUserMessages);
    }

    /**
     * 群公告 -> 打开公告
     */
    private void onGroupNoticeClick(View v) {
        openGroupNotice(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the hub callbacks and the mute timer stops them from reaching the destroyed
        // activity.
        GroupEventHub.getInstance().setOnReloadMessages(null);
        GroupEventHub.getInstance().setOnClearUserMessages(null);

        // 关倒计时
        cancelMuteCountdown();
    }
}
