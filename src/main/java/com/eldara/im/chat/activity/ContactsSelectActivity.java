/*
 * Lets the user pick recent conversations, groups and contacts as targets, then sends them one of
 * four things. The integer "action" extra picks which: a single forwarded message, several
 * messages (one by one or merged into one), a friend recommendation, or a shared QR image.
 * initView reads the extras and starts three background loads (recent conversations, contact
 * subsets, groups). Each load reports to onSectionLoaded, which fills the tree adapter once all
 * three have arrived. The adapter's selection listener copies picks into selectedNodes, which the
 * selected strip and confirm popups share. Confirming goes through preCheckAndSend, a local
 * group-rate check plus a server precheck, and then to dispatchForward or an error popup.
 */
package com.eldara.im.chat.activity;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldara.base.activity.BaseActivity;
import com.eldara.base.http.HttpData;
import com.eldara.base.racing.models.BootInfo;
import com.eldara.base.view.custom.RecycleViewDivider;
import com.eldara.im.chat.R;
import com.eldara.im.chat.adapter.ForwardGroupPeasonAdapter;
import com.eldara.im.chat.adapter.ForwardGroupSelectedAdapter;
import com.eldara.im.chat.adapter.ForwardNodeAdapter;
import com.eldara.im.chat.databinding.ActivityContactSelectBinding;
import com.eldara.im.chat.pop.MessageForwardConfirmPopup;
import com.eldara.im.chat.pop.MessageForwardErrorPopup;
import com.eldara.im.chat.pop.QrShareConfirmPopup;
import com.eldara.im.chat.pop.RecommendFriendConfirmPopup;
import com.eldara.imsdk.contact.adapter.ContactSubsetAdapter;
import com.eldara.imsdk.contact.bean.FirstNode;
import com.eldara.imsdk.contact.bean.SecondNode;
import com.eldara.imsdk.contact.db.ContactDaoManager;
import com.eldara.imsdk.contact.model.ContactEntity;
import com.eldara.imsdk.contact.model.GroupEntity;
import com.eldara.imsdk.contact.model.SubsetEntity;
import com.eldara.imsdk.db.greendao.ConversationEntity;
import com.eldara.imsdk.http.api.MessageForwardPreCheckApi;
import com.eldara.imsdk.http.api.RecommendFriendApi;
import com.eldara.imsdk.netty.model.ImageMsgContent;
import com.eldara.imsdk.netty.model.MergeForwardMessage;
import com.eldara.imsdk.netty.model.MsgBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import unnamed.ChatEventManager;
import unnamed.ChatMessageListener;
import unnamed.ConversationCallback;
import unnamed.DialogBuilder;
import unnamed.ErrorMessageHelper;
import unnamed.ForwardHelper;
import unnamed.ForwardResultCallback;
import unnamed.GroupDbManager;
import unnamed.IdGenerator;
import unnamed.ImManager;
import unnamed.MessageManager;
import unnamed.OnlineStatusManager;
import unnamed.PreCheckCallback;
import unnamed.ToastUtil;
import unnamed.UserManager;

/**
 * Screen that holds the target tree, the search list and the selected strip, plus all per-mode
 * state read from the launching intent.
 */
@SuppressLint("NotifyDataSetChanged")
public class ContactsSelectActivity extends BaseActivity<ActivityContactSelectBinding> {

    /**
     * Header views are looked up by id in initView rather than through the binding; the back and
     * complete clicks are wired in onEvent.
     */
    private ImageView leftBackView;
    private TextView titleView;
    private TextView rightTextView;
    /**
     * Set on rvSelected in initView, but initAdapter runs afterwards and replaces rvSelected's
     * adapter with selectedGroupAdapter, which is built on the same selectedNodes list.
     */
    private MessageForwardConfirmPopup.ForwardRvAdapter forwardRvAdapter;
    //单条转发的消息
    private MsgBean forwardMsg;
    //多条合并转发的消息
    private ArrayList<MsgBean> forwardMsgs = new ArrayList<>();
    private ForwardNodeAdapter nodeAdapter;
    private ForwardGroupPeasonAdapter personAdapter;
    private ForwardGroupSelectedAdapter selectedGroupAdapter;
    //发送推荐好友使用
    private String recommendId;
    //发送推荐好友使用
    private String recommendName;
    //二维码分享使用
    private String qrPath;
    //当前会话ID
    private String chatId;
    //274-单条转发  275-多条合并  276-推荐好友  其他-二维码分享
    private int action = 274;
    //是否群组聊天消息转发
    private boolean isGroupMsg;
    //是否合并转发
    private boolean isMergeMsg;
    //是否文件助手的会话的合并转发
    private boolean isFileHelper;
    /**
     * Current user's uid, read in initView before any load starts; every contact, subset and group
     * query is scoped to it.
     */
    private String myUid;
    /**
     * recentNodes gets one section per onConversationsLoaded call with extra conversations,
     * groupNodes gets one section for all groups, and subsetNodes gets one section per contact
     * subset.
     */
    private List<FirstNode> recentNodes = new ArrayList<>();
    private List<FirstNode> subsetNodes = new ArrayList<>();
    private List<FirstNode> groupNodes = new ArrayList<>();
    /**
     * Filled only in onSectionLoaded, in the fixed order recent, groups, subsets, and then handed
     * to nodeAdapter; selection sync and strip deletion walk this list.
     */
    private List<FirstNode> allNodes = new ArrayList<>();
    //搜索结果
    private List<SecondNode> searchResults = new ArrayList<>();
    //最终选中结果
    private List<SecondNode> selectedNodes = new ArrayList<>();
    //额外的会话列表
    private List<SecondNode> extraNodes = new ArrayList<>();
    private String ossConfigType;
    /**
     * Counts finished sections; onSectionLoaded builds the tree when it reaches 3, one for each of
     * recent conversations, subsets and groups.
     */
    private int loadedSections = 0;
    /**
     * Registered in initView and unregistered in onDestroy. When a recommendation is reported
     * sent, it records the success count on the message, closes the loading dialog and leaves the
     * screen.
     */
    private ChatMessageListener messageListener = new ChatMessageListener() {

        @Override
        public void onRecommendSent(MsgBean msg, int successCount) {
            MessageManager.getInstance().updateRecommendState(
                    msg.getTargetId(), msg.getFp(), successCount);

            hideDialog();
            ToastUtil.showToast(R.string.chat_message_toast_recommend_friend_success);
            finish();
        }
    };

    /**
     * Single-message mode: shows a non-cancelable popup that previews forwardMsg and the targets,
     * and does nothing when no target is chosen.
     */
    private void showForwardConfirm() {
        if (selectedNodes == null || selectedNodes.isEmpty()) {
            return;
        }
        MessageForwardConfirmPopup confirmPopup = new MessageForwardConfirmPopup(
                ContactsSelectActivity.this, forwardMsg, selectedNodes);
        new DialogBuilder.Builder(ContactsSelectActivity.this)
                .setCancelable(false)
                .create(confirmPopup)
                .show();

        // Confirming starts the send; dismissing the popup without confirming leaves the selection
        // untouched.
        confirmPopup.setOnConfirmClickListener(this::sendAfterForwardConfirm);
    }

    /**
     * Runs on an IO thread: it builds one collapsible section per contact subset and then reports
     * to onSectionLoaded on the UI thread.
     */
    private void loadSubsets() {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Void>() {
            @Override
            public Void doInBackground() {
                List<SubsetEntity> subsetList = ContactDaoManager.getInstance().getSubsets(myUid);
                for (SubsetEntity sub : subsetList) {
                    FirstNode firstNode = new FirstNode();
                    firstNode.setType(1);
                    List<BaseNode> contactList = buildContactNodes(sub);
                    // A subset with an empty name is shown under the default subset label; the
                    // title also carries the number of listed contacts, for example "Friends" with
                    // 4 contacts gives a title built from "Friends" and "4".
                    String title = TextUtils.isEmpty(sub.getUgName()) ?
                            StringUtils.getString(com.eldara.imsdk.contact.R.string.contact_subset_default_name) : sub.getUgName();
                    String countTxt = contactList != null && contactList.size() > 0 ? (contactList.size() + "") : "0";
                    firstNode.setTitle(getString(com.eldara.imsdk.contact.R.string.chat_contacts_select_subset, title, countTxt));

                    List<BaseNode> childList = new ArrayList<>();
                    contactList.forEach(item -> {
                        // Each child is a SecondNode copied from the contact entity by a JSON
                        // round-trip, so selection flags live on the copy and never touch the
                        // stored ContactEntity.
                        SecondNode copy = new Gson().fromJson(GsonUtils.getGson().toJson(((ContactSubsetAdapter.Item) item).getEntity()), SecondNode.class);
                        copy.setEnabled(true);
                        childList.add(copy);
                    });
                    firstNode.setChildNode(childList);
                    // Written from the background thread; the list is only read after
                    // onSectionLoaded has counted this section.
                    subsetNodes.add(firstNode);
                }
                return null;
            }

            @Override
            public void onSuccess(Void result) {
                // Hops to the UI thread because onSectionLoaded touches the adapter.
                runOnUiThread(() -> onSectionLoaded());
            }
        });
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * position is an index in the selected-items strip. Every child whose peer id matches
     * selectedNodes.get(position) is unchecked, so selectedNodes must stay unchanged until the loop below
     * ends.
     */
    private void onDeleteChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Only the delete button in a strip item reacts. Once every matching child across allNodes
        // has been unchecked, both the search list and the tree are told to refresh.
        if (view.getId() == com.eldara.imsdk.contact.R.id.bt_delete) {
            allNodes.forEach(parentNode -> clearChildSelection(position, parentNode));
            personAdapter.notifyDataSetChanged();
            nodeAdapter.notifySelectionChanged();
        }
    }

    /**
     * The loading dialog stays up until preCheckAndSend or one of the send callbacks hides it.
     */
    private void sendAfterForwardConfirm() {
        showLoadingDialog("");
        preCheckAndSend();
    }

    /**
     * Unchecks, in one section, every child whose peer uid equals that of the strip item at
     * position.
     */
    private void clearChildSelection(int position, FirstNode firstNode) {
        firstNode.getChildNode().forEach(childNode -> {
            clearSelectedMatch(position, childNode);
        });
    }

    /**
     * Maps one chosen target to a precheck request item, carrying its dialog id, dialog type,
     * display name (nickname or remark) and avatar.
     */
    public static MessageForwardPreCheckApi.Body buildPrecheckBody(SecondNode secondNode) {
        MessageForwardPreCheckApi.Body item = new MessageForwardPreCheckApi.Body();
        item.setDialogId(secondNode.getPeerUid());
        item.setDialogType(secondNode.getDialogType());
        item.setNickname(secondNode.getNickNameOrRemark());
        item.setAvatar(secondNode.getAvatar());
        return item;
    }

    /**
     * Group search: adds to searchResults each child whose group name contains the keyword
     * (case-sensitive substring); children with no group name never match.
     */
    private void filterGroupNames(String keyword, FirstNode firstNode) {
        List<BaseNode> values = firstNode.getChildNode();
        for (BaseNode item : values) {
            SecondNode secondNode = (SecondNode) item;
            if (secondNode.getGroupName() != null && secondNode.getGroupName().contains(keyword)) {
                searchResults.add(secondNode);
            }
        }
    }

    /**
     * Matching is by peer uid, so a target listed in several sections is unchecked everywhere;
     * children without a peer uid are skipped.
     */
    private void clearSelectedMatch(int position, BaseNode node) {
        SecondNode selectedChild = (SecondNode) node;
        if (selectedChild.getPeerUid() != null && selectedChild.getPeerUid().equals(selectedNodes.get(position).getPeerUid())) {
            selectedChild.setSelected(false);
        }
    }

    /**
     * searchResults holds the same SecondNode objects as the tree sections, so toggling here flips
     * the flag on the tree node too; both adapters are then refreshed.
     */
    private void onSearchItemClick(BaseQuickAdapter adapter, View view, int position) {
        SecondNode secondNode = searchResults.get(position);
        secondNode.setSelected(!secondNode.isSelected());

        personAdapter.notifyDataSetChanged();
        nodeAdapter.notifySelectionChanged();
    }

    /**
     * Routes the complete button to the confirm popup for the current mode: 274 single forward,
     * 275 multi forward, 276 recommend, anything else QR share.
     */
    private void onCompleteClick(View v) {
        if (action == 274) {
            showForwardConfirm();
        } else if (action == 275) {
            showMergeConfirm();
        } else if (action == 276) {
            showRecommendConfirm();
        } else {
            showQrConfirm();
        }
    }

    /**
     * Multi-message mode: the popup gets the message count and the merge flag instead of a single
     * message.
     */
    private void showMergeConfirm() {
        if (selectedNodes == null || selectedNodes.isEmpty()) {
            return;
        }
        MessageForwardConfirmPopup confirmPopup = new MessageForwardConfirmPopup(
                ContactsSelectActivity.this, forwardMsgs.size(), isMergeMsg, selectedNodes);
        new DialogBuilder.Builder(ContactsSelectActivity.this)
                .setCancelable(false)
                .create(confirmPopup)
                .show();

        confirmPopup.setOnConfirmClickListener(this::sendAfterMergeConfirm);
    }

    private void sendAfterMergeConfirm() {
        showLoadingDialog("");
        preCheckAndSend();
    }

    /**
     * Recommend mode: the popup shows the recommended person's name and the chosen targets.
     */
    private void showRecommendConfirm() {
        if (selectedNodes == null || selectedNodes.isEmpty()) {
            return;
        }
        RecommendFriendConfirmPopup confirmPopup = new RecommendFriendConfirmPopup(
                ContactsSelectActivity.this, recommendName, selectedNodes);
        new DialogBuilder.Builder(ContactsSelectActivity.this)
                .setCancelable(false)
                .create(confirmPopup)
                .show();

        confirmPopup.setOnConfirmClickListener(this::sendAfterRecommendConfirm);
    }

    private void sendAfterRecommendConfirm() {
        showLoadingDialog("");
        preCheckAndSend();
    }

    /**
     * QR share mode: the popup shows only the chosen targets.
     */
    private void showQrConfirm() {
        if (selectedNodes == null || selectedNodes.isEmpty()) {
            return;
        }
        QrShareConfirmPopup confirmPopup = new QrShareConfirmPopup(ContactsSelectActivity.this, selectedNodes);
        new DialogBuilder.Builder(ContactsSelectActivity.this)
                .setCancelable(false)
                .create(confirmPopup)
                .show();
        confirmPopup.setOnConfirmClickListener(this::sendAfterQrConfirm);
    }

    private void sendAfterQrConfirm() {
        showLoadingDialog("");
        preCheckAndSend();
    }

    private int pendingIndex = -1;

    /**
     * Lists a subset's contacts with online ones first and drops status-disabled ones. Example: A
     * online, B offline, C disabled, D online gives [A, D, B], and the subset's online count
     * becomes 2.
     */
    private List<BaseNode> buildContactNodes(SubsetEntity subset) {
        List<BaseNode> children = new ArrayList<>();
        List<BaseNode> onlineList = new ArrayList<>();
        List<BaseNode> offlineList = new ArrayList<>();

        List<ContactEntity> contactEntities = ContactDaoManager.getInstance().getFriendsWithSubset(myUid, subset.getUgUuid(), subset.isDefaultSubset());
        subset.setContactList(contactEntities);
        for (ContactEntity con : subset.getContactList()) {
            // Disabled contacts are neither listed nor counted toward the online count.
            if (con.isStatusDisabled()) continue;
            boolean isOnline = OnlineStatusManager.getInstance().isOnline(con.getFriendUserUID());
            if (isOnline) {
                onlineList.add(new ContactSubsetAdapter.Item(con, true));
            } else {
                offlineList.add(new ContactSubsetAdapter.Item(con, false));
            }
        }
        subset.setOnlineCount(onlineList.size());
        children.addAll(0, onlineList);
        children.addAll(offlineList);
        return children;
    }

    /**
     * Each of the three loads calls this once on the UI thread. The sections are appended only on
     * the third call, so their order is fixed whatever order the loads finish in; for example,
     * groups first and recent last still yields recent, groups, subsets.
     */
    private synchronized void onSectionLoaded() {
        loadedSections++;
        if (loadedSections == 3) {
            hideDialog();
            allNodes.addAll(recentNodes);
            allNodes.addAll(groupNodes);
            allNodes.addAll(subsetNodes);
            nodeAdapter.addData(allNodes);
            nodeAdapter.setExtraNodes(extraNodes);
        }
    }

    /**
     * Failures found locally by preCheckAndSend (group sending too fast). It is kept across calls
     * until the error popup's retry or confirm clears it.
     */
    private List<MessageForwardPreCheckApi.Response> failedResponses = new ArrayList<>();

    /**
     * Shows the non-cancelable error popup for the given failures; its "send the rest" choice is
     * offered according to hasSendableTargets.
     */
    private void showForwardErrors(List<MessageForwardPreCheckApi.Response> responses) {
        boolean hasSendableTargets = hasSendableTargets(responses);
        MessageForwardErrorPopup popup = new MessageForwardErrorPopup(ContactsSelectActivity.this, hasSendableTargets);
        new DialogBuilder.Builder(ContactsSelectActivity.this)
                .setCancelable(false)
                .setDismissOnTouchOutside(false)
                .setKeyboardAvoid(false)
                .create(popup)
                .show();
        popup.setOnConfirmClickListener(new MessageForwardErrorPopup.ConfirmListener() {
            @Override
            public void onRetry() {
                // For each failed dialog, a probe node holding only the failed peer uid is used to
                // deselect that target in the adapter, whether it is still selected or was
                // rejected locally.
                for (MessageForwardPreCheckApi.Response response : responses) {
                    SecondNode cancelSelectedNode = new SecondNode("");
                    cancelSelectedNode.setPeerUid(response.getDialogInfo().getDialogId());
                    if (selectedNodes.contains(cancelSelectedNode)) {
                        nodeAdapter.setNodeSelected(cancelSelectedNode, false);
                    }
                    if (failedResponses.contains(response)) {
                        nodeAdapter.setNodeSelected(cancelSelectedNode, false);
                    }
                }
                nodeAdapter.notifySelectionChanged();
                // Cleared so that a later preCheckAndSend starts with no stale local failures.
                failedResponses.clear();
                refreshConfirmState();
            }

            @Override
            public void onConfirmClick() {
                showLoadingDialog("");
                for (MessageForwardPreCheckApi.Response response : responses) {
                    SecondNode cancelSelectedNode = new SecondNode("");
                    cancelSelectedNode.setPeerUid(response.getDialogInfo().getDialogId());
                    if (selectedNodes.contains(cancelSelectedNode)) {
                        nodeAdapter.setNodeSelected(cancelSelectedNode, false);
                    }
                    if (failedResponses.contains(response)) {
                        nodeAdapter.setNodeSelected(cancelSelectedNode, false);
                    }
                }
                nodeAdapter.notifySelectionChanged();
                failedResponses.clear();
                refreshConfirmState();
                // Sends again to whatever selection remains after the failed targets were dropped.
                preCheckAndSend();
            }

            @Override
            public void onCancelClick() {
                // Hands the full failure list, serialized to JSON, to the error detail screen.
                ForwardErrorActivity.start(ContactsSelectActivity.this,
                        GsonUtils.toJson(responses));
            }
        });
    }

    /**
     * True when at least one target has not failed. Targets total the remaining selection plus
     * local failures. Example: 3 picked, 1 rejected locally (2 left, 1 failed), server fails 1, so
     * responses hold 2 and 3 != 2 gives true; if the server failed both, 3 == 3 gives false.
     */
    private boolean hasSendableTargets(List<MessageForwardPreCheckApi.Response> responses) {
        if (selectedNodes.isEmpty()) {
            return false;
        }
        int targetCount = selectedNodes.size() + failedResponses.size();
        return targetCount != responses.size();
    }

    /**
     * First drops group targets that fail the local send-rate rule, moving them into
     * failedResponses. If any targets remain, it asks the server to precheck them, then either
     * dispatches the forward or shows the combined failures. The caller must have shown the
     * loading dialog; every exit path hides it or hands off to a send method that does.
     */
    private void preCheckAndSend() {
        if (selectedNodes == null || selectedNodes.size() == 0) {
            hideDialog();
            return;
        }
        // An explicit iterator is needed because failing targets are removed while looping;
        // removing through the list itself would throw ConcurrentModificationException. The strip
        // adapters share this list, so they see the removals.
        Iterator<SecondNode> iterator = selectedNodes.iterator();
        while (iterator.hasNext()) {
            SecondNode next = iterator.next();
            // Only groups (dialog type 1) are checked; one-to-one targets always pass this step.
            if (next.getDialogType() != 1) continue;
            com.eldara.imsdk.db.greendao.GroupEntity groupEntity = GroupDbManager.getInstance().getGroup(next.getPeerUid());
            boolean canSend = true;
            if (groupEntity != null) {
                //群主或者管理员
                canSend = getGroupRole(groupEntity) == 2 || getGroupRole(groupEntity) == 1
                        || UserManager.getInstance().checkSendInterval(next.getPeerUid());
            } else {
                // A group missing from the local store is saved as a placeholder with status -1,
                // using the group name or, if that is empty, the user name; such a target is
                // allowed to send.
                com.eldara.imsdk.db.greendao.GroupEntity ent = new com.eldara.imsdk.db.greendao.GroupEntity();
                ent.setMyId(UserManager.getInstance().getUserInfo().getUserUid());
                ent.setGroupId(next.getPeerUid());
                String groupName = next.getGroupName();
                if (TextUtils.isEmpty(groupName)) {
                    groupName = next.getUserName();
                }
                ent.setGroupName(groupName);
                ent.setGroupAvatar(next.getAvatar());
                ent.setGroupStatus(-1);
                GroupDbManager.getInstance().insertGroup(ent);
            }
            // A rejected group becomes a synthetic precheck response with code -9999 and the
            // "sending too fast" text, so the error popup can show it like a server failure.
            if (!canSend) {
                //不满足发送条件的群 加入失败列表
                MessageForwardPreCheckApi.Response errItem = new MessageForwardPreCheckApi.Response();
                MessageForwardPreCheckApi.Response.DialogInfoDTO errItemDialog = new MessageForwardPreCheckApi.Response.DialogInfoDTO();
                errItemDialog.setAvatar(next.getAvatar());
                errItemDialog.setDialogId(next.getPeerUid());
                errItemDialog.setDialogType(next.getDialogType());
                String groupName = next.getGroupName();
                if (TextUtils.isEmpty(groupName)) {
                    groupName = next.getUserName();
                }
                errItemDialog.setNickname(groupName);
                errItem.setDialogInfo(errItemDialog);
                MessageForwardPreCheckApi.Response.ExceptionInfoDTO errItemExcInfo = new MessageForwardPreCheckApi.Response.ExceptionInfoDTO();
                errItemExcInfo.setCode(-9999);
                errItemExcInfo.setMessage(StringUtils.getString(R.string.chat_forward_error_sending_frequency_too_fast));
                errItemExcInfo.setCodeMsg(StringUtils.getString(R.string.chat_forward_error_sending_frequency_too_fast));
                errItem.setExceptionInfo(errItemExcInfo);
                failedResponses.add(errItem);
                iterator.remove();
            }
        }
        // Every target was rejected locally, so the server is not called and only the local
        // failures are shown.
        if (selectedNodes.isEmpty()) {
            hideDialog();
            showForwardErrors(failedResponses);
            return;
        }

        // Request items are built only from targets that passed the local check.
        List<MessageForwardPreCheckApi.Body> body = selectedNodes.stream()
                .map(ContactsSelectActivity::buildPrecheckBody)
                .collect(Collectors.toList());
        // Message count sent to the precheck: 1 for single forward, recommend and QR; for multi
        // forward it is 1 when merged, else the number of messages. Example: 5 messages sent one
        // by one gives 5, merged gives 1.
        int msgCount = 1;
        if (action != 274) {
            msgCount = action == 275 ?
                    (isMergeMsg ? msgCount : forwardMsgs.size()) : msgCount;
        }

        // On a request failure only a toast is shown and the selection is kept, so the user can
        // press complete again.
        ImManager.getInstance().sendPreCheck(body, msgCount, new PreCheckCallback() {
            @Override
            public void onFail(int errorCode, String msg) {
                hideDialog();
                ToastUtil.showToast(ErrorMessageHelper.getInstance().getErrorMessage(errorCode, msg));
            }

            @Override
            public void onSuccess(List<MessageForwardPreCheckApi.Response> result) {
                // An empty result means the server accepted every target, but earlier local
                // rejections still stop the send and are shown instead.
                if (result == null || result.isEmpty()) {
                    if (failedResponses.isEmpty()) {
                        dispatchForward();
                    } else {
                        hideDialog();
                        showForwardErrors(failedResponses);
                    }
                } else {
                    hideDialog();
                    // Local failures are appended so the popup and hasSendableTargets see the
                    // server and local failures as one list.
                    result.addAll(failedResponses);
                    showForwardErrors(result);
                }
            }
        });
    }

    /**
     * Sends forwardMsg to each chosen target, marking groups by dialog type 1. On success it
     * returns RESULT_OK and closes; on failure it stays open with a toast.
     */
    private void forwardSingleMessages() {
        ArrayList<ForwardHelper.Target> targets = new ArrayList<>();
        for (SecondNode n : selectedNodes) {
            boolean isGroup = n.getDialogType() == 1;
            targets.add(new ForwardHelper.Target(n.getPeerUid(), isGroup));
        }

        ImManager.getInstance().forwardSingle(
                forwardMsg, targets, isGroupMsg, "", new ForwardResultCallback() {
                    @Override
                    public void onResult(boolean success, HttpData data) {
                        hideDialog();
                        if (success) {
                            ToastUtil.showToast(R.string.chat_message_toast_forward_success);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            if (data == null) {
                                ToastUtil.showToast(R.string.chat_message_toast_forward_fail);
                            } else {
                                // Four business codes have their own message strings that embed
                                // the server's message; any other code gets the generic
                                // forward-failure toast.
                                switch (data.getCode()) {
                                    case 41045 -> {
                                        ToastUtil.showToast(getString(R.string.business_code_41045_ext, data.getMsg() + ""));
                                        return;
                                    }
                                    case 41046 -> {
                                        ToastUtil.showToast(getString(R.string.business_code_41046_ext, data.getMsg() + ""));
                                        return;
                                    }
                                    case 41002 -> {
                                        ToastUtil.showToast(getString(R.string.business_code_41002_ext, data.getMsg() + ""));
                                        return;
                                    }
                                    case 41003 -> {
                                        ToastUtil.showToast(getString(R.string.business_code_41003_ext, data.getMsg() + ""));
                                        return;
                                    }
                                }
                                ToastUtil.showToast(R.string.chat_message_toast_forward_fail);
                            }
                        }
                    }
                });
    }

    /**
     * Multi-forward, one by one: passes every message in forwardMsgs and all targets to a single
     * batch call, with the same result handling as single forward.
     */
    private void forwardBatchMessages() {
        ArrayList<ForwardHelper.Target> targets = new ArrayList<>();
        for (SecondNode n : selectedNodes) {
            boolean isGroup = n.getDialogType() == 1;
            targets.add(new ForwardHelper.Target(n.getPeerUid(), isGroup));
        }

        ImManager.getInstance().forwardBatch(
                forwardMsgs, targets, isGroupMsg, "", new ForwardResultCallback() {
                    @Override
                    public void onResult(boolean success, HttpData data) {
                        hideDialog();
                        if (success) {
                            ToastUtil.showToast(R.string.chat_message_toast_forward_success);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            if (data == null) {
                                ToastUtil.showToast(R.string.chat_message_toast_forward_fail);
                            } else {
                                switch (data.getCode()) {
                                    case 41045 -> {
                                        ToastUtil.showToast(getString(R.string.business_code_41045_ext, data.getMsg() + ""));
                                        return;
                                    }
                                    case 41046 -> {
                                        ToastUtil.showToast(getString(R.string.business_code_41046_ext, data.getMsg() + ""));
                                        return;
                                    }
                                    case 41002 -> {
                                        ToastUtil.showToast(getString(R.string.business_code_41002_ext, data.getMsg() + ""));
                                        return;
                                    }
                                    case 41003 -> {
                                        ToastUtil.showToast(getString(R.string.business_code_41003_ext, data.getMsg() + ""));
                                        return;
                                    }
                                }
                                ToastUtil.showToast(R.string.chat_message_toast_forward_fail);
                            }
                        }
                    }
                });
    }

    /**
     * Merged multi-forward: builds and sends the merged messages on a cached worker thread. Each
     * of the success, failure and cancel callbacks ends with the success toast, RESULT_OK and
     * closing the screen.
     */
    private void forwardMergedMessages() {
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<Void>() {
            @Override
            public void onSuccess(Void result) {
                hideDialog();
                ToastUtil.showToast(R.string.chat_message_toast_forward_success);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFail(Throwable t) {
                hideDialog();
                ToastUtil.showToast(R.string.chat_message_toast_forward_success);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onCancel() {
                hideDialog();
                ToastUtil.showToast(R.string.chat_message_toast_forward_success);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public Void doInBackground() {
                ArrayList<ForwardHelper.Target> targets = new ArrayList<>();
                for (SecondNode n : selectedNodes) {
                    boolean isGroup = n.getDialogType() == 1;
                    targets.add(new ForwardHelper.Target(n.getPeerUid(), isGroup));
                }
                // Merged card title: the group variant for group chats; the file-helper variant
                // with the user's own nickname; otherwise the user's nickname plus the chat
                // partner's nickname, which is empty if the partner is not a local friend.
                String title;
                if (isGroupMsg) {
                    title = StringUtils.getString(R.string.chat_contacts_select_merge_forward_title_group);
                } else if (isFileHelper) {
                    String nickName = UserManager.getInstance().getUserInfo().getNickname();
                    title = StringUtils.getString(R.string.chat_contacts_select_merge_forward_title_file_helper, nickName);
                } else {
                    String nickName = UserManager.getInstance().getUserInfo().getNickname();
                    ContactEntity contactEntity = ContactDaoManager.getInstance().getFriend(myUid, chatId);
                    String chatName = contactEntity != null ? contactEntity.getNickname() : "";
                    title = StringUtils.getString(R.string.chat_contacts_select_merge_forward_title_single,
                            nickName, chatName);
                }
                for (ForwardHelper.Target target : targets) {
                    // Each target gets its own MergeForwardMessage wrapping all forwardMsgs; an
                    // exception is printed and skipped, so one bad target does not stop the rest.
                    try {
                        MergeForwardMessage mergeForwardMessage = MergeForwardMessage.obtain(
                                isGroupMsg ? 1 : 0, title, forwardMsgs);
                        MsgBean msgBean = MsgBean.obtainForwardMessage(
                                target.getUid(), target.isGroup() ? 1 : 0, mergeForwardMessage);
                        ImManager.getInstance().sendMessage(msgBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        });
    }

    /**
     * Runs only after both prechecks pass. It moves every target to the top of the sort order and
     * then starts the send for the current mode.
     */
    private void dispatchForward() {
        if (selectedNodes == null || selectedNodes.isEmpty()) {
            return;
        }

        // A fresh id from IdGenerator is written as sort time to both the group store and the user
        // store for each peer, whichever kind it is.
        for (SecondNode n : selectedNodes) {
            long sortTime = IdGenerator.nextId();
            GroupDbManager.getInstance().updateSortTime(n.getPeerUid(), sortTime);
            UserManager.getInstance().updateSortTime(n.getPeerUid(), sortTime);
        }

        if (action == 274) {
            forwardSingleMessages();
        } else if (action == 275) {
            forwardBatchOrMerged();
        } else if (action == 276) {
            recommendFriends();
        } else {
            shareQrImages();
        }
    }

    /**
     * In multi-forward mode the isMergeMsg extra chooses between one merged card and sending each
     * message separately.
     */
    private void forwardBatchOrMerged() {
        if (isMergeMsg) {
            forwardMergedMessages();
        } else {
            forwardBatchMessages();
        }
    }

    /**
     * Builds one request per target, marking groups by dialog type 1, and asks for recommendId to
     * be recommended to all of them.
     */
    private void recommendFriends() {
        ArrayList<RecommendFriendApi.Request> req = new ArrayList<>();
        for (SecondNode n : selectedNodes) {
            boolean isGroup = n.getDialogType() == 1;
            req.add(new RecommendFriendApi.Request(n.getPeerUid(), isGroup));
        }

        ImManager.getInstance().recommendFriend(recommendId, req, this::onRecommendResult);
    }

    /**
     * A failure keeps the screen and selection so the user can try again; a success closes the
     * screen.
     */
    private void onRecommendResult(boolean success) {
        hideDialog();
        if (success) {
            ToastUtil.showToast(R.string.chat_message_toast_recommend_friend_success);
            finish();
        } else {
            ToastUtil.showToast(R.string.chat_message_toast_recommend_friend_error);
        }
    }

    /**
     * Sends the image at qrPath to each target and posts each message to ChatEventManager for
     * other listeners. The screen closes right after queuing, without waiting for any send result.
     */
    private void shareQrImages() {
        for (SecondNode n : selectedNodes) {
            boolean isGroup = n.getDialogType() == 1;
            ImageMsgContent contentObj = ImageMsgContent.obtain(qrPath, null);
            MsgBean msgBean = MsgBean.obtainImageMsg(
                    n.getPeerUid(), isGroup ? 1 : 0, contentObj);
            ImManager.getInstance().sendImageMessage(msgBean);
            ChatEventManager.getInstance().notifyMessage(msgBean);
        }
        hideDialog();
        finish();
    }

    /**
     * Matches the register call at the end of initView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ChatEventManager.getInstance().unregister(messageListener);
    }

    /**
     * Builds the tree adapter and its selection logic, then the selected strip (backed by
     * selectedNodes) and the search list (backed by searchResults). Both list-backed adapters
     * share those lists, so changes to them show after a notify.
     */
    private void initAdapter() {
        nodeAdapter = new ForwardNodeAdapter(false);
        nodeAdapter.setOnNodeSelectListener(new ForwardNodeAdapter.NodeSelectListener() {
            // Marks a picked contact as selected in every section, so a person shown under recent
            // conversations and under a subset appears checked in both.
            private void markUser(SecondNode selectedSecondNode) {
                allNodes.forEach(firstNode -> {
                    markUserInGroup(selectedSecondNode, firstNode);
                });
            }

            private static void markUserInGroup(SecondNode selectedSecondNode, FirstNode firstNode) {
                List<BaseNode> secondNodes = firstNode.getChildNode();
                secondNodes.forEach(child -> {
                    markSameUser(selectedSecondNode, child);
                });
            }

            // Matching is by friend uid; recent entries have it set from the peer uid, and nodes
            // without it are never marked.
            private static void markSameUser(SecondNode selectedSecondNode, BaseNode adapterNode) {
                SecondNode adapterSecondNode = (SecondNode) adapterNode;
                if (adapterSecondNode.getFriendUserUID() != null &&
                        adapterSecondNode.getFriendUserUID().equals(selectedSecondNode.getFriendUserUID())) {
                    adapterSecondNode.setSelected(true);
                }
            }

            // Goes through the adapter rather than the node flag, so the adapter's own selection
            // record is updated as well.
            private void unselect(BaseNode node) {
                nodeAdapter.setNodeSelected((SecondNode) node, false);
            }

            // Invoked by the adapter with its current selection, which replaces selectedNodes. The
            // strip is shown only when something is picked, and the confirm button count is
            // refreshed.
            @Override
            public void onSelectionChanged(List<SecondNode> data) {
                selectedNodes.clear();
                selectedNodes.addAll(data);

                if (data.size() > 0) {
                    mBinding.areaSelectRv.setVisibility(View.VISIBLE);
                    selectedGroupAdapter.notifyDataSetChanged();
                } else {
                    mBinding.areaSelectRv.setVisibility(View.GONE);
                }
                //mark temporary selected users
                data.forEach(this::markUser);
                nodeAdapter.notifyDataSetChanged();
                refreshConfirmState();
            }

            // Skips children that are already selected, not enabled, or status-disabled, so
            // selecting a whole section never picks a disabled contact.
            private void selectIfEnabled(BaseNode node) {
                SecondNode item = (SecondNode) node;
                if (!item.isSelected()
                        && item.isEnabled()
                        && !item.isStatusDisabled()) {
                    nodeAdapter.setNodeSelected(item, true);
                }
            }

            // Toggles a whole section: selecting checks every eligible child, and deselecting
            // unchecks all children.
            @Override
            public void onGroupClick(FirstNode firstNode) {
                if (!firstNode.isSelected()) {
                    final int[] unselectedChildrenCount = {0};
                    firstNode.getChildNode().forEach(child -> countUnselected(unselectedChildrenCount, child));
                    firstNode.setSelected(true);
                    firstNode.getChildNode().forEach(this::selectIfEnabled);
                } else {
                    firstNode.setSelected(false);
                    firstNode.getChildNode().forEach(this::unselect);
                }
                nodeAdapter.notifySelectionChanged();
            }

            // Uses an AtomicInteger only as a mutable counter that the forEach lambda can update.
            private static void countSelected(AtomicInteger count, BaseNode secondNode) {
                SecondNode item = (SecondNode) secondNode;
                if (item.isSelected()) {
                    count.set(count.get() + 1);
                }
            }

            private static void countUnselected(int[] count, BaseNode secondNode) {
                SecondNode item = (SecondNode) secondNode;
                if (!item.isSelected() && item.isEnabled()) {
                    ++count[0];
                }
            }

            // Disabled contacts only show a toast. Other enabled children toggle, and the parent's
            // checked state is recomputed from its children.
            @Override
            public void onChildClick(BaseNode node) {
                SecondNode item = (SecondNode) node;
                if (item.isEnabled()) {
                    if (item.isStatusDisabled()) {
                        ToastUtil.showToast(getString(com.eldara.imsdk.contact.R.string.member_user_disabled));
                        return;
                    }
                    if (item.isSelected()) {
                        nodeAdapter.setNodeSelected(item, false);
                    } else {
                        nodeAdapter.setNodeSelected(item, true);
                    }
                    AtomicInteger selectedCount = new AtomicInteger();
                    // findParentNode gives the parent's index in the adapter data, which is used
                    // to fetch the section node.
                    FirstNode groupParent = (FirstNode) nodeAdapter.getData().get(nodeAdapter.findParentNode(node));
                    groupParent.getChildNode().forEach(child -> countSelected(selectedCount, child));

                    // The section is checked only when every child is selected. Example: 3
                    // children with 2 selected leaves it unchecked; selecting the third gives 3 ==
                    // 3 and checks it.
                    if (groupParent.getChildNode().size() == selectedCount.get()) {
                        groupParent.setSelected(true);
                    } else {
                        groupParent.setSelected(false);
                    }
                    nodeAdapter.notifySelectionChanged();
                }
            }
        });
        mBinding.recList.setLayoutManager(new LinearLayoutManager(ContactsSelectActivity.this, LinearLayoutManager.VERTICAL, false));
        mBinding.recList.setAdapter(nodeAdapter);

        // The strip reads selectedNodes directly, so onSelectionChanged only needs to notify it
        // after rewriting the list.
        selectedGroupAdapter = new ForwardGroupSelectedAdapter(selectedNodes);
        selectedGroupAdapter.setOnItemChildClickListener(this::onDeleteChildClick);
        mBinding.rvSelected.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mBinding.rvSelected.setAdapter(selectedGroupAdapter);

        mBinding.recListSearch.setLayoutManager(new LinearLayoutManager(this));
        // The search list reads searchResults directly; filterContacts refills it in place.
        personAdapter = new ForwardGroupPeasonAdapter(searchResults, -1);
        personAdapter.setOnItemClickListener(this::onSearchItemClick);
        mBinding.recListSearch.setAdapter(personAdapter);
    }

    /**
     * Runs on an IO thread: it puts all of the user's groups into a single section, titled with
     * the group count, and then reports to onSectionLoaded.
     */
    private void loadGroupsAsync() {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Void>() {
            @Override
            public Void doInBackground() {
                String uid = TextUtils.isEmpty(myUid) ? "" : myUid;
                List<GroupEntity> groupList = ContactDaoManager.getInstance().getGroupPages(uid);
                FirstNode group = new FirstNode();
                group.setType(2);
                String groupTitle = getString(com.eldara.imsdk.contact.R.string.chat_contacts_select_subset,
                        getString(com.eldara.imsdk.contact.R.string.chat_contacts_select_group),
                        groupList != null && groupList.size() > 0 ? (groupList.size() + "") : "0");
                group.setTitle(groupTitle);
                // Groups are copied into SecondNode by a JSON round-trip and then marked enabled,
                // dialog type 1 and item type 2, so they are treated as group targets when
                // sending.
                List<BaseNode> childGroupList = GsonUtils.getGson().fromJson(GsonUtils.getGson().toJson(groupList),
                        new TypeToken<List<SecondNode>>() {
                        }.getType());
                //assign dialog type
                childGroupList.forEach(node -> {
                    SecondNode item = (SecondNode) node;
                    //群聊允许转发
                    item.setEnabled(true);
                    item.setDialogType(1);
                    item.setType(2);
                });
                group.setChildNode(childGroupList);
                groupNodes.add(group);
                return null;
            }

            @Override
            public void onSuccess(Void result) {
                runOnUiThread(() -> onSectionLoaded());
            }
        });
    }

    /**
     * Wires the header buttons and switches between the tree and the search list as the search
     * text changes.
     */
    @Override
    public void onEvent() {
        click(leftBackView, this::onBackClick);
        click(rightTextView, this::onCompleteClick);

        mBinding.contactSearchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Any text hides the tree, shows the search list and refilters on every change; empty
            // text brings the tree back.
            @Override
            public void afterTextChanged(Editable s) {
                boolean inputted = s.length() > 0;
                if (inputted) {
                    if (mBinding.recListSearch.getVisibility() == View.GONE) {
                        mBinding.recList.setVisibility(View.GONE);
                        mBinding.recListSearch.setVisibility(View.VISIBLE);
                    }
                    filterContacts(s.toString());
                } else {
                    // Also restores the tree when it is hidden by anything else, so clearing the
                    // text always returns to the tree.
                    if (mBinding.recListSearch.getVisibility() == View.VISIBLE || mBinding.recList.getVisibility() == View.GONE) {
                        mBinding.recList.setVisibility(View.VISIBLE);
                        mBinding.recListSearch.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Searches only the subset and group sections, not recent conversations. A contact listed in
     * two subsets can appear twice in the results.
     */
    private void filterContacts(String keyword) {
        searchResults.clear();
        subsetNodes.forEach(node -> {
            filterNodeMatches(keyword, node);
        });
        groupNodes.forEach(node -> filterGroupNames(keyword, node));
        personAdapter.notifyDataSetChanged();
    }

    /**
     * Each contact is added at most once per section, trying user name, then nickname, then
     * remarks as case-sensitive substrings.
     */
    private void filterNodeMatches(String keyword, FirstNode node) {
        List<BaseNode> values = node.getChildNode();
        for (BaseNode item : values) {
            SecondNode secondNode = (SecondNode) item;
            if (secondNode.getUserName() != null && secondNode.getUserName().contains(keyword)) {
                searchResults.add(secondNode);
            } else if (secondNode.getNickname() != null && secondNode.getNickname().contains(keyword)) {
                searchResults.add(secondNode);
            } else if (secondNode.getRemarks() != null && secondNode.getRemarks().contains(keyword)) {
                searchResults.add(secondNode);
            }
        }
    }

    /**
     * Shows the selected count on the complete button and enables it only when something is
     * picked; for example 3 targets gives the complete label followed by "(3)".
     */
    @SuppressLint("SetTextI18n")
    private void refreshConfirmState() {
        int n = nodeAdapter.getSelectedNodes().size();
        if (n < 0) {
            n = 0;
        }
        String suffix = n > 0 ? ("(" + n + ")") : "";
        rightTextView.setEnabled(n > 0);
        rightTextView.setText(StringUtils.getString(com.eldara.imsdk.contact.R.string.complete) + suffix);
    }

    /**
     * Reads the mode and its payload from the intent; for either forward mode, missing or
     * unloadable messages show a toast and close the screen. It then starts loading and builds the
     * adapters.
     */
    @Override
    public void initView() {
        BootInfo bootInfo = UserManager.getInstance().getBootInfo();
        if (bootInfo == null) {
            ossConfigType = "0";
        } else {
            // ossConfigType is "0" when no boot info is available.
            ossConfigType = bootInfo.getConfigInfo().getOss_config_type();
        }
        myUid = UserManager.getInstance().getUserInfo().getUserUid();
        // An intent without an "action" extra falls back to single forward.
        action = getIntent().getIntExtra("action", 274);
        if (action == 274) {
            chatId = getIntent().getStringExtra("chatId");
            String fp = getIntent().getStringExtra("msgFp");
            // Blank or missing ids end the screen before anything is loaded or registered.
            if (fp == null || TextUtils.isEmpty(fp.trim()) || chatId == null || TextUtils.isEmpty(chatId.trim())) {
                ToastUtil.showToast(R.string.chat_message_toast_forward_load_error);
                finish();
                return;
            }
            forwardMsg = ImManager.getInstance().getSingleMessage(chatId, fp);
            if (forwardMsg == null) {
                ToastUtil.showToast(R.string.chat_message_toast_forward_load_error);
                finish();
                return;
            }
            isGroupMsg = getIntent().getBooleanExtra("isGroupMsg", false);
            // For a one-to-one message, the sender's display name and disable status are taken
            // from the local friend record when one exists.
            if (!isGroupMsg) {
                ContactEntity fromFriend = ContactDaoManager.getInstance().getFriend(myUid, forwardMsg.getFromRealUid());
                if (fromFriend != null) {
                    forwardMsg.setFromNickName(fromFriend.getNickNameOrRemark());
                    forwardMsg.setFromDisableStatus(fromFriend.getDisableStatus());
                }
            }
        } else if (action == 275) {
            chatId = getIntent().getStringExtra("chatId");
            ArrayList<String> msgFpList = getIntent().getStringArrayListExtra("msgFpList");
            if (msgFpList == null || msgFpList.isEmpty() || chatId == null || TextUtils.isEmpty(chatId.trim())) {
                ToastUtil.showToast(R.string.chat_message_toast_forward_load_error);
                finish();
                return;
            }
            // Only messages found locally for the given ids are kept; if none are found the screen
            // closes.
            forwardMsgs.addAll(ImManager.getInstance().getMessages(chatId, msgFpList));
            if (forwardMsgs == null || forwardMsgs.isEmpty()) {
                ToastUtil.showToast(R.string.chat_message_toast_forward_load_error);
                finish();
                return;
            }

            isGroupMsg = getIntent().getBooleanExtra("isGroupMsg", false);
            isMergeMsg = getIntent().getBooleanExtra("isMergeMsg", false);
            isFileHelper = getIntent().getBooleanExtra("isFileHelper", false);
        } else if (action == 276) {
            recommendId = getIntent().getStringExtra("recommendId");
            recommendName = getIntent().getStringExtra("recommendName");
        } else {
            qrPath = getIntent().getStringExtra("qrPath");
        }

        leftBackView = mBinding.getRoot().findViewById(R.id.header_left_back_iv);
        titleView = mBinding.getRoot().findViewById(R.id.header_title_tv);
        rightTextView = mBinding.getRoot().findViewById(R.id.header_right_tv);
        // Only single forward gets the forward title; every other mode shows the recommend title.
        titleView.setText(getString(action == 274 ?
                R.string.chat_contacts_select_forward : R.string.chat_contacts_select_recommend));

        forwardRvAdapter = new MessageForwardConfirmPopup.ForwardRvAdapter(R.layout.item_contacts_select_seleted_rv, selectedNodes);
        mBinding.rvSelected.setAdapter(forwardRvAdapter);
        mBinding.rvSelected.addItemDecoration(new RecycleViewDivider(
                getApplicationContext(), LinearLayoutManager.HORIZONTAL,
                R.drawable.divider_forward_popup, false));

        // The loading dialog is hidden by onSectionLoaded once all three sections are in.
        showLoadingDialog("");
        loadData();

        // Safe to run after loadData starts, because the section results are posted to the UI
        // thread and run only after initView returns; refreshConfirmState needs nodeAdapter, so it
        // must follow this.
        initAdapter();
        refreshConfirmState();
        ChatEventManager.getInstance().register(messageListener);
    }

    /**
     * Starts the three section loads from an IO thread; their completions are counted in
     * onSectionLoaded, and this task's own success callback does nothing.
     */
    private void loadData() {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Void>() {
            @Override
            public Void doInBackground() {
                loadRecentConversations();
                loadSubsets();
                loadGroupsAsync();
                return null;
            }

            @Override
            public void onSuccess(Void result) {

            }

            @Override
            public void onFail(Throwable t) {
                ToastUtil.showToast(t.getMessage());
            }
        });
    }

    /**
     * Only the extra conversation list becomes the recent section. onSectionLoaded is still called
     * when that list is empty, so the three-section count always completes.
     */
    private void loadRecentConversations() {
        ImManager.getInstance().loadConversations(false, new ConversationCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onPageLoaded(int page, List<ConversationEntity> list) {

            }

            @Override
            public void onConversationsLoaded(int page, List<ConversationEntity> dataList, List<ConversationEntity> dataExtraList) {
                // Example: 5 extra conversations, one with a group missing locally and one with a
                // disabled friend, leaves 3 entries, and the title shows 3.
                if (dataExtraList != null && dataExtraList.size() > 0) {
                    FirstNode firstNode = new FirstNode();
                    firstNode.setShowChiled(true);
                    firstNode.setType(0);
                    firstNode.setExpanded(true);
                    List<BaseNode> list = GsonUtils.getGson().fromJson(GsonUtils.getGson().toJson(dataExtraList),
                            new TypeToken<List<SecondNode>>() {
                            }.getType());
                    List<SecondNode> noDisplays = new ArrayList<>();
                    // Details are filled first and hidden entries removed afterwards, because
                    // removing during forEach would break the iteration.
                    list.forEach(item -> fillNodeDetails(noDisplays, item));
                    if (noDisplays.size() > 0) {
                        noDisplays.forEach(item -> list.remove(item));
                    }
                    firstNode.setChildNode(list);
                    String countText = "" + list.size();
                    String title = getString(com.eldara.imsdk.contact.R.string.contact_contacts_select_recent_conversation,
                            countText);
                    String sub = getString(com.eldara.imsdk.contact.R.string.chat_contacts_select_nearly, list.size() + "");
                    firstNode.setTitle(title);
                    recentNodes.add(firstNode);
                }
                runOnUiThread(this::refreshUi);
            }

            //补充本地联系人信息 异常或禁用的会话加入不显示列表
            private void fillNodeDetails(List<SecondNode> noDisplays, BaseNode item) {
                SecondNode secondNode = (SecondNode) item;
                // Copying the peer uid into the friend uid lets markUser match a recent entry with
                // the same person's subset entry.
                secondNode.setFriendUserUID(secondNode.getPeerUid());
                try {
                    ContactEntity contactEntity = null;
                    GroupEntity groupEntity = null;
                    // Type 0 is looked up as a friend and type 1 as a group; any other type is
                    // hidden, and so is an entry with no local record.
                    if (secondNode.getDialogType() == 0) {
                        contactEntity = ContactDaoManager.getInstance().getFriend(myUid, secondNode.getPeerUid());
                    } else if (secondNode.getDialogType() == 1) {
                        groupEntity = ContactDaoManager.getInstance().getGroup(myUid, secondNode.getPeerUid());
                    } else {
                        noDisplays.add(secondNode);
                    }
                    //个人和群组都空（数据异常）
                    if (contactEntity == null && groupEntity == null) {
                        //数据异常 不显示
                        noDisplays.add(secondNode);
                    }
                    if (contactEntity != null) {
                        //设置禁用状态
                        secondNode.setDisableStatus(contactEntity.getDisableStatus());
                        //不可用禁止添加
                        if (contactEntity.isStatusDisabled()) {
                            noDisplays.add(secondNode);
                        }
                        secondNode.setRemarks(contactEntity.getRemarks());
                        secondNode.setRoleName(contactEntity.getRoleName());
                        secondNode.setRoleNameEn(contactEntity.getRoleNameEn());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Every node is enabled; hidden ones are removed from the list before it is shown
                // anyway.
                secondNode.setEnabled(true);
            }

            // Reports the recent section to onSectionLoaded; this already runs on the UI thread
            // through runOnUiThread.
            private void refreshUi() {
                onSectionLoaded();
            }

            @Override
            public void onConversationUpdated(ConversationEntity conversation) {

            }

            @Override
            public void onConversationsDeleted(List<ConversationEntity> conversations, boolean isAllClear, boolean isAllLeave) {

            }

            @Override
            public void onListChanged(List<ConversationEntity> conversations, List<ConversationEntity> dataList, boolean clearUnread, boolean clearPin) {

            }
        });
    }

    /**
     * Returns the user's role stored on the group record, or 0 when the record is null;
     * preCheckAndSend lets roles 1 and 2 skip the send-interval check.
     */
    public int getGroupRole(com.eldara.imsdk.db.greendao.GroupEntity groupEntity) {
        if (groupEntity != null) {
            return groupEntity.getUserGroupRole();
        }
        return 0;
    }
}
