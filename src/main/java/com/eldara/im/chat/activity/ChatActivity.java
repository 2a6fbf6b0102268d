/*
 * Runs a chat screen around one shared messageList. initView reads the launch extras and wires the
 * list, adapter and input bar; onEvent wires the header and the select bar, then loads history.
 * While the screen is resumed, a main-thread handler polls for newer messages every two seconds.
 * New messages pass through addMessages, which uses fpMap to show each fp once and lets subclasses
 * intercept them. Message actions end in ImManager calls, and select mode swaps the input bar for
 * the select bar.
 */
package com.eldara.im.chat.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.blankj.utilcode.util.UriUtils;
import com.eldara.base.activity.BaseActivity;
import com.eldara.base.http.api.UserInfoApi;
import com.eldara.base.racing.models.BootInfo;
import com.eldara.base.view.custom.CustomPopup;
import com.eldara.im.chat.R;
import com.eldara.im.chat.adapter.ChatLinkRvAdapter;
import com.eldara.im.chat.adapter.MessageAdapter;
import com.eldara.im.chat.bean.StickersBean;
import com.eldara.im.chat.pop.MessageAtPickerPopup;
import com.eldara.im.chat.view.ChatBottomBar;
import com.eldara.imsdk.netty.model.ImageMsgContent;
import com.eldara.imsdk.netty.model.MsgBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import unnamed.DialogBuilder;
import unnamed.ImManager;
import unnamed.MessageListCallback;
import unnamed.OnlineStatusManager;
import unnamed.ToastUtil;
import unnamed.UserManager;

/**
 * Base of the chat screens: reads the launch extras, shows the chat's messages (loaded from the
 * server, then new ones polled while the screen is in front), sends what the input bar gives, and
 * offers the message actions (quote, recall, forward, delete, select). Subclasses answer the hooks.
 */
public abstract class ChatActivity<VB extends ViewBinding> extends BaseActivity<VB> {

    /**
     * Delay between polls; each poll schedules the next while the screen is resumed.
     */
    private static final long POLL_MS = 2000;
    /**
     * 2 × 60 × 1000 = 120000 ms, two minutes, measured from the message's local send time.
     */
    private static final long RECALL_WINDOW_MS = 2 * 60 * 1000;

    /**
     * Read from the launch extras in initView; null when an extra is missing.
     */
    public String chatId;
    public String chatName;
    public String chatAvatar;
    /** Set by a subclass before super.initView(). */
    public boolean isGroupChat = true;
    /** false: the header's peer information (online state) is not loaded. */
    public boolean loadExtraInfo = true;
    /**
     * Launch extras: whether to open at a message, plus that message's fp and send time (0 when
     * absent).
     */
    public boolean isComeInWithPosition;
    public String positionMsgFp;
    public long positionMsgTime;
    /**
     * The signed-in user as of initView; userUid copies its id.
     */
    public UserInfoApi.UserInfo userInfo;
    public String userUid;
    /**
     * The adapter holds this same instance, so every change needs a notify on messageAdapter
     * before it shows.
     */
    public final List<MsgBean> messageList = new ArrayList<>();
    public MessageAdapter messageAdapter;
    public RecyclerView chatList;
    public ChatBottomBar chatBottomBar;
    public TextView chatTitleView;
    /**
     * Looked up by id in initView; null where the subclass's layout lacks the view.
     */
    public View onlineStatusView, headerCallView, headerMenuView, friendStatusView, upFileView, friendTipView;
    public View selectBar;
    /** The member count beside the title (groups). */
    public View mTitleNum;
    /** The fps of the messages shown (value "1"). */
    public final Map<String, String> fpMap = new HashMap<>();
    /**
     * Whether a notice bar must come back when select mode ends.
     */
    private boolean noticeVisible;
    /**
     * Registered as a field so registration happens before the activity starts, as the result API
     * requires. Only RESULT_OK ends select mode.
     */
    public ActivityResultLauncher<Intent> forwardLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) {
                    setSelectMode(false);
                }
            });
    /** The system's pickers of the input bar's picture and file entries. */
    private final ActivityResultLauncher<String> imagePicker = registerForActivityResult(
            new ActivityResultContracts.GetContent(), uri -> sendPicked(uri, true));
    /**
     * A cancelled pick delivers a null uri, which sendPicked ignores.
     */
    private final ActivityResultLauncher<String> filePicker = registerForActivityResult(
            new ActivityResultContracts.GetContent(), uri -> sendPicked(uri, false));
    /**
     * A main-looper handler, so pollMessages runs on the UI thread. poll is one fixed instance, so
     * removeCallbacks can find it.
     */
    private final Handler poller = new Handler(Looper.getMainLooper());
    private final Runnable poll = this::pollMessages;
    /**
     * Makes onMessagesLoaded fire once, on the first completed load only.
     */
    private boolean messagesLoaded;

    // hooks that every chat screen answers
    public abstract void openChatManage();

    public abstract void onAvatarClick(MsgBean msgBean);

    public abstract void onContactClick(MsgBean msgBean);

    public abstract void onAvatarLongClick(View anchor, MsgBean msgBean);

    public abstract void openGroupNotice(MsgBean msgBean);

    /** The chat's information was loaded (false) or refreshed (true). */
    public abstract void updateChatInfo(boolean isRefresh);

    /** true: the incoming message is handled by the screen and not shown. */
    public abstract boolean interceptMessage(MsgBean msgBean, String fp);

    /** The first load of the messages finished. */
    public abstract void onMessagesLoaded(boolean success);

    /** "@" was typed. */
    public abstract void onAtPickerRequested();

    /** 0 one-to-one, 1 group. */
    public int getChatType() {
        return 1;
    }

    public boolean isFileHelper() {
        return false;
    }

    public boolean supportsFriendActions() {
        return false;
    }

    /** Whether the message may be recalled (isCanSend: the user may send here now): own messages, within the recall time. */
    public boolean canRecall(MsgBean msgBean, boolean isCanSend) {
        // The recall entry in showMessageMenu depends on this, and all three conditions must hold.
        return isCanSend && msgBean.isMeSend() && isInRecallTime(msgBean, UserManager.getInstance().getBootInfo());
    }

    public boolean isInRecallTime(MsgBean msgBean, BootInfo bootInfo) {
        // A message sent 100000 ms ago gives 100000 ≤ 120000, so it can be recalled; one sent
        // 121000 ms ago cannot.
        return System.currentTimeMillis() - msgBean.getLocalSendTime() <= RECALL_WINDOW_MS;
    }

    /** Asked before anything is sent; false stops it. */
    public boolean checkCanSend() {
        return true;
    }

    /** A voice (false) or video (true) call entry of the input bar. */
    public void onCallClick(boolean isVideo) {
    }

    /** The user's role in a group chat: 0 member, 1 admin, 2 owner. */
    public int getGroupRole() {
        return 0;
    }

    /** (activity shown, (the user's activity score, today's score)) for the user's own messages. */
    public Pair<Boolean, Pair<Long, Long>> getActiveInfo() {
        return new Pair<>(false, new Pair<>(0L, 0L));
    }

    /** A link of a message was tapped: it opens in the app that shows links. */
    public void onLinkClick(int position, ChatLinkRvAdapter.LinkItem item) {
        // The url is parsed as it is and handed to any app that handles ACTION_VIEW.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl())));
    }

    /** Select mode ended: a call panel hidden for it shows again. */
    public void restoreCallPanel() {
    }

    /** Hides (true) or shows again (false) the notice bar, for select mode. */
    public void updateNoticeBar(boolean hide) {
    }

    /** Remembers whether the chat has a notice to show once select mode ends. */
    public void setNoticeVisible(boolean visible) {
        noticeVisible = visible;
    }

    /** The chat can no longer be used: the reason replaces the input; showDialog also asks to leave. */
    public void showGroupInvalid(String reason, boolean showDialog) {
        chatBottomBar.showPrivateChat(reason);
        // Hiding the header menu keeps openChatManage out of reach.
        headerMenuView.setVisibility(View.GONE);
        if (showDialog) {
            // Outside touches do not close it. Confirm leaves the screen through exitChat, while
            // Cancel only closes the popup. The listener is set after show(), which works because
            // CustomPopup reads it at click time.
            CustomPopup leave = new CustomPopup(this, reason, "");
            new DialogBuilder.Builder(this).setDismissOnTouchOutside(false).create(leave).show();
            leave.setOnConfirmClickListener(this::exitChat);
        }
    }

    /** The group is banned: the reason replaces the input. */
    public void showGroupBanned(String reason) {
        chatBottomBar.showPrivateChat(reason);
    }

    public void exitChat() {
        finish();
    }

    /** Reloads the group's members (roles, names) that the messages are shown with. */
    public void refreshMemberState() {
        ImManager.getInstance().getGroupMembers(chatId, null);
    }

    /** The group's status changed on the server. */
    public void onGroupStatusNotify() {
        refreshChat();
    }

    /** Takes the messages of these users off the screen. */
    public void removeUserMessages(String[] uids) {
        List<String> removed = java.util.Arrays.asList(uids);
        // Matches on each message's getFromRealUid, then refreshes the whole adapter.
        messageList.removeIf(message -> removed.contains(message.getFromRealUid()));
        messageAdapter.notifyDataSetChanged();
    }

    /** A request of this screen started (for screens that show progress). */
    public void onStart(Call call) {
    }

    @Override
    public void initView() {
        // Extras are read first. isGroupChat and loadExtraInfo must already be set by the
        // subclass, because later steps read them.
        Intent intent = getIntent();
        chatId = intent.getStringExtra("chatId");
        chatName = intent.getStringExtra("chatName");
        chatAvatar = intent.getStringExtra("chatAvatar");
        isComeInWithPosition = intent.getBooleanExtra("isComeInWithPosition", false);
        positionMsgFp = intent.getStringExtra("positionMsgFp");
        positionMsgTime = intent.getLongExtra("positionMsgTime", 0);
        userInfo = UserManager.getInstance().getUserInfo();
        userUid = userInfo.getUserUid();

        View root = mBinding.getRoot();
        chatTitleView = root.findViewById(R.id.header_title_tv);
        onlineStatusView = root.findViewById(R.id.chat_online_status);
        friendStatusView = root.findViewById(R.id.chat_friend_status);
        headerCallView = root.findViewById(R.id.chat_header_call);
        headerMenuView = root.findViewById(R.id.chat_header_menu);
        upFileView = root.findViewById(R.id.chat_up_file);
        friendTipView = root.findViewById(R.id.chat_friend_tip);
        selectBar = root.findViewById(R.id.chat_select_bar);
        mTitleNum = root.findViewById(R.id.chat_title_num);
        // Shown only when loadExtraInfo is on and OnlineStatusManager reports chatId online;
        // otherwise gone.
        onlineStatusView.setVisibility(loadExtraInfo && OnlineStatusManager.getInstance().isOnline(chatId) ? View.VISIBLE : View.GONE);

        chatList = root.findViewById(R.id.chat_rv);
        chatList.setLayoutManager(new LinearLayoutManager(this));
        messageAdapter = new MessageAdapter(this, messageList);
        messageAdapter.setChatName(chatName);
        messageAdapter.setChatAvatar(chatAvatar);
        chatList.setAdapter(messageAdapter);

        chatBottomBar = root.findViewById(R.id.chat_bottom_bar);
        chatBottomBar.setContentView(root.findViewById(R.id.chat_content));
        chatBottomBar.setChatListener(new ChatBottomBar.ChatBottomListener() {
            @Override
            public void onSendClick(String text, ArrayList<HashMap<String, Object>> atInfo) {
                // Blank or whitespace-only text is not sent and stays in the input.
                if (text.trim().isEmpty()) {
                    return;
                }
                HashMap<String, Object> content = new HashMap<>();
                content.put("text", text);
                content.put("atInfo", atInfo);
                // While a quote is showing, the message carries it under "quote", as a map of name
                // (the quoteName view's tag) and text.
                if (chatBottomBar.quoteShowing) {
                    // the quoted message as the bar shows it: its sender and its content
                    HashMap<String, Object> quote = new HashMap<>();
                    quote.put("name", chatBottomBar.quoteName.getTag());
                    quote.put("text", chatBottomBar.quoteContent.getText().toString());
                    content.put("quote", quote);
                }
                // Input and quote are cleared only when send accepted the message, so a refused
                // send keeps what was typed.
                if (send(MsgBean.TYPE_TEXT, content)) {
                    chatBottomBar.clearInput();
                    chatBottomBar.hideQuote();
                }
            }

            @Override
            public void onAudioSent(String path) {
                HashMap<String, Object> content = new HashMap<>();
                content.put("path", path);
                send(MsgBean.TYPE_VOICE, content);
            }

            @Override
            public void onStickerSelected(StickersBean bean) {
                // The sticker bean itself is the content.
                send(MsgBean.TYPE_STICKER, bean);
            }

            @Override
            public void onQuoteDismissed() {
            }

            @Override
            public void onSearchRequested() {
                // Opens the history search with this chat's id and avatar and its group and
                // file-helper flags; the last argument is false.
                ChatHistoryActivity.start(ChatActivity.this, chatId, chatAvatar, isGroupChat, isFileHelper(), false);
            }

            @Override
            public void onMentionTriggered() {
                onAtPickerRequested();
            }
        });
        chatBottomBar.setOnChatBottomMenuClickListener(id -> {
            if (id == 1001 || id == 1002) {
                onCallClick(id == 1001);
            } else if (id == 1000 || id == 1003) {
                (id == 1000 ? imagePicker : filePicker).launch(id == 1000 ? "image/*" : "*/*");
            }
        });
    }

    @Override
    public void onEvent() {
        // Runs after initView, so the views found there exist. The history load comes last, once
        // every listener is in place.
        click(mIvLeftBack, v -> finish());
        click(headerMenuView, v -> openChatManage());
        click(headerCallView, v -> onCallClick(false));
        click(findViewById(R.id.chat_select_cancel), v -> setSelectMode(false));
        // Delete and forward act on the adapter's current selection.
        click(findViewById(R.id.chat_select_delete), v -> showDeleteConfirm(true, null, messageAdapter.getSelected()));
        click(findViewById(R.id.chat_select_forward), v -> chooseForward(fpsOf(messageAdapter.getSelected())));
        reloadMessages(false, null);
    }

    /** Sends a new message of the type with the content to this chat; a picture's or a file's (content: the File) once uploaded. */
    private boolean send(int type, Object content) {
        // Checks run before anything is built: a disabled friend gets a toast, then checkCanSend
        // may refuse. Either one returns false.
        if (messageAdapter.isFriendDisabled()) {
            ToastUtil.showToast(R.string.member_user_disabled);
            return false;
        }
        if (!checkCanSend()) {
            return false;
        }
        // The second argument is 1 for groups and 0 otherwise. A File content is replaced by an
        // empty map here and passed to sendFileMessage on its own.
        MsgBean message = MsgBean.obtain(chatId, isGroupChat ? 1 : 0, type, content instanceof File ? new HashMap<>() : content);
        if (type == MsgBean.TYPE_IMAGE) {
            ImManager.getInstance().sendImageMessage(message);
        } else if (type == MsgBean.TYPE_FILE) {
            ImManager.getInstance().sendFileMessage(message, (File) content);
        } else {
            ImManager.getInstance().sendMessage(message);
        }
        // The sent message goes through addMessages, which records its fp so a polled copy is not
        // shown twice. It may still be intercepted.
        addMessages(java.util.Collections.singletonList(message));
        return true;
    }

    /** Sends the picture (isImage) or the file picked in the system's picker, uploaded first; uri null: none picked. */
    private void sendPicked(Uri uri, boolean isImage) {
        // uri2File may also give null, and then nothing is sent.
        File file = uri == null ? null : UriUtils.uri2File(uri);
        if (file != null) {
            // A picture becomes an ImageMsgContent built from the file's path, with null as its
            // second argument; a file is sent as the File itself.
            send(isImage ? MsgBean.TYPE_IMAGE : MsgBean.TYPE_FILE, isImage ? ImageMsgContent.obtain(file.getPath(), null) : file);
        }
    }

    /** Loads the latest messages; the first load then calls onMessagesLoaded. */
    public void reloadMessages(boolean isRefresh, MessageListCallback callback) {
        // The reply replaces the whole list and rebuilds fpMap from that list alone. fps seen only
        // through intercepts are therefore forgotten and could be intercepted again.
        ImManager.getInstance().loadHistory(chatId, isGroupChat, 0, (list, hasMore, fromCache) -> {
            messageList.clear();
            messageList.addAll(list);
            fpMap.clear();
            for (MsgBean message : list) {
                fpMap.put(message.getFp(), "1");
            }
            messageAdapter.notifyDataSetChanged();
            // Jumps to the newest message, at the end of the list.
            chatList.scrollToPosition(messageList.size() - 1);
            updateChatInfo(isRefresh);
            if (!messagesLoaded) {
                messagesLoaded = true;
                onMessagesLoaded(true);
            }
            // The caller's callback gets the raw list after this screen has applied it.
            if (callback != null) {
                callback.onMessages(list, hasMore, fromCache);
            }
        });
    }

    public void refreshChat() {
        reloadMessages(true, null);
    }

    /** Shows the messages not seen yet, unless the screen intercepts them. */
    private void addMessages(List<MsgBean> messages) {
        int shown = messageList.size();
        for (MsgBean message : messages) {
            // each message is handled once: one the screen intercepts is remembered as seen too
            if (fpMap.put(message.getFp(), "1") == null && !interceptMessage(message, message.getFp())) {
                messageList.add(message);
            }
        }
        // Refreshes and scrolls only when something was added.
        if (messageList.size() > shown) {
            messageAdapter.notifyDataSetChanged();
            chatList.scrollToPosition(messageList.size() - 1);
        }
    }

    private void pollMessages() {
        // Asks for messages since the newest shown one's local send time, or since 0 when the list
        // is empty.
        long since = messageList.isEmpty() ? 0 : messageList.get(messageList.size() - 1).getLocalSendTime();
        ImManager.getInstance().pollMessages(chatId, isGroupChat, since, (list, hasMore, fromCache) -> addMessages(list));
        // The next poll is scheduled as soon as this request is sent, not when it answers, so
        // polls run every POLL_MS regardless. Overlapping replies are deduplicated by fp in
        // addMessages.
        poller.postDelayed(poll, POLL_MS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this chat as the one in front; onPause clears it.
        ImManager.getInstance().setCurrentChat(chatId);
        if (!isFileHelper()) {
            // File helper screens never poll; other screens poll first after POLL_MS.
            poller.postDelayed(poll, POLL_MS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling while the screen is not in front.
        poller.removeCallbacks(poll);
        ImManager.getInstance().setCurrentChat(null);
    }

    /** Shows the message with this fp (or, when it is not loaded, the first one sent at or after time). */
    public void scrollToMessage(String fp, long time, int mode) {
        // Looks for the fp first. The loop runs only when the fp is missing and stops at the first
        // message sent at or after time. Times 10, 20 and 30 with time 15 give position 1; with no
        // match the position stays -1 and is raised to 0. The adapter's header count is added
        // because its positions include header rows.
        int position = fpsOf(messageList).indexOf(fp);
        for (int i = 0; position < 0 && i < messageList.size(); i++) {
            if (messageList.get(i).getLocalSendTime() >= time) {
                position = i;
            }
        }
        ((LinearLayoutManager) chatList.getLayoutManager()).scrollToPositionWithOffset(
                Math.max(position, 0) + messageAdapter.getHeaderLayoutCount(), 0);
    }

    /** Applies a time before which the user may not send here (canMsgTime, in ms; serverNow 0: this device's clock). */
    public void updateCanMsgTime(long canMsgTime, long serverNow) {
        // The server's time is preferred over this device's clock when it is given.
        long now = serverNow > 0 ? serverNow : System.currentTimeMillis();
        // Only a strictly later time blocks sending: canMsgTime 5000 with now 3000 shows the
        // formatted time, while canMsgTime equal to now reopens the chat area.
        if (canMsgTime > now) {
            chatBottomBar.showPrivateChat(getString(R.string.chat_can_msg_time,
                    com.blankj.utilcode.util.TimeUtils.millis2String(canMsgTime)));
        } else {
            chatBottomBar.showChatArea();
        }
    }

    /** Inserts a member picked in the "@" picker as a mention, in place of the typed "@". */
    public void insertAtMember(MessageAtPickerPopup.AtMember member) {
        chatBottomBar.insertAtUser(member.getUid(), member.getName(), false);
    }

    /** The long-press menu of a message. */
    public void showMessageMenu(MsgBean msgBean) {
        // Entries are built for each message, so a tap is matched by its label, not by its index.
        // Quote, forward, delete and select are always present.
        List<String> actions = new ArrayList<>();
        actions.add(getString(R.string.chat_action_quote));
        // Recall is offered only while the input area is visible, which is taken to mean the user
        // may send.
        if (canRecall(msgBean, chatBottomBar.chatArea.getVisibility() == View.VISIBLE)) {
            actions.add(getString(R.string.chat_action_recall));
        }
        actions.add(getString(R.string.chat_action_forward));
        actions.add(getString(R.string.chat_action_delete));
        actions.add(getString(R.string.chat_action_select));
        new AlertDialog.Builder(this).setItems(actions.toArray(new String[0]), (dialog, which) -> {
            String action = actions.get(which);
            if (action.equals(getString(R.string.chat_action_quote))) {
                chatBottomBar.showQuote(messageAdapter.senderName(msgBean), messageAdapter.contentText(msgBean));
            } else if (action.equals(getString(R.string.chat_action_recall))) {
                // The list is refreshed when ImManager reports the recall done.
                ImManager.getInstance().recallMessage(chatId, isGroupChat, msgBean, () -> messageAdapter.notifyDataSetChanged());
            } else if (action.equals(getString(R.string.chat_action_forward))) {
                forwardMessages(fpsOf(java.util.Collections.singletonList(msgBean)), false);
            } else if (action.equals(getString(R.string.chat_action_delete))) {
                showDeleteConfirm(false, msgBean, null);
            } else {
                // Select turns on select mode with this message already chosen.
                setSelectMode(true);
                messageAdapter.toggleSelected(msgBean);
            }
        }).show();
    }

    public void setSelectMode(boolean selectMode) {
        messageAdapter.setSelectMode(selectMode);
        // Entering always hides the notice bar; leaving shows it again only when
        // setNoticeVisible(true) was recorded.
        if (selectMode || noticeVisible) {
            updateNoticeBar(selectMode);
        }
        if (!selectMode) {
            restoreCallPanel();
        }
        // The select bar and the input bar swap, so only one of them is visible.
        selectBar.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        chatBottomBar.setVisibility(selectMode ? View.GONE : View.VISIBLE);
    }

    private static ArrayList<String> fpsOf(List<MsgBean> messages) {
        // Keeps the messages' order.
        ArrayList<String> fps = new ArrayList<>();
        for (MsgBean message : messages) {
            fps.add(message.getFp());
        }
        return fps;
    }

    /** Forwards the selected messages one by one or merged into one, as the user picks. */
    private void chooseForward(ArrayList<String> fps) {
        // Index 1 (merged) forwards them as one message; index 0 forwards them one by one.
        new AlertDialog.Builder(this).setItems(new String[]{getString(R.string.chat_forward_each),
                getString(R.string.chat_forward_merged)}, (dialog, which) -> forwardMessages(fps, which == 1)).show();
    }

    /** Picks where to forward the messages (ContactsSelectActivity, action 275). */
    public void forwardMessages(ArrayList<String> fps, boolean isMergeMessage) {
        // The picker's result comes back to forwardLauncher, which ends select mode on success.
        Intent intent = new Intent(this, ContactsSelectActivity.class);
        intent.putExtra("action", 275);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFpList", fps);
        intent.putExtra("isGroupMsg", isGroupChat);
        intent.putExtra("isMergeMsg", isMergeMessage);
        forwardLauncher.launch(intent);
    }

    /** Asks before deleting one message (batch false) or the selected ones (batch true). */
    public void showDeleteConfirm(boolean batch, MsgBean msgBean, List<MsgBean> msgBeans) {
        CustomPopup confirm = new CustomPopup(this, getString(R.string.chat_action_delete), getString(R.string.chat_delete_confirm));
        new DialogBuilder.Builder(this).setDismissOnTouchOutside(false).create(confirm).show();
        // Only the argument that matches batch is used, and deletion always reaches the server
        // too.
        confirm.setOnConfirmClickListener(() -> {
            if (batch) {
                deleteMessages(msgBeans, true);
            } else {
                deleteMessage(msgBean, true);
            }
        });
    }

    public void deleteMessage(MsgBean msgBean, boolean remote) {
        // Wraps the single message in a list so it shares the batch path.
        deleteMessages(new ArrayList<>(java.util.Collections.singletonList(msgBean)), remote);
    }

    /** Removes the messages from the screen and the device; remote: from the server too. */
    public void deleteMessages(List<MsgBean> msgBeans, boolean remote) {
        // Works on a copy, so later changes to the passed list, such as a cleared selection, reach
        // neither the removal nor ImManager.
        List<MsgBean> removed = new ArrayList<>(msgBeans);
        // fpMap keeps the removed fps, so a later poll does not bring these messages back.
        messageList.removeAll(removed);
        ImManager.getInstance().deleteMessages(chatId, isGroupChat, removed, remote);
        // Leaving select mode here also covers deletes started from the select bar.
        setSelectMode(false);
    }

    @Override
    protected void onDestroy() {
        // Drops any poll still queued before the activity is torn down.
        poller.removeCallbacks(poll);
        super.onDestroy();
    }
}
