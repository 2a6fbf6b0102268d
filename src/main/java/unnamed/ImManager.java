/*
 * Each public method packs its arguments into a map with params and posts it to an im/ method
 * through HttpHelper.post. On success it updates the in-memory stores (GroupDbManager,
 * ConversationManager, MessageManager) before calling the caller's callback, so callbacks see the
 * stored state. The singleton also holds the id of the open chat, which pollMessages uses to feed
 * FriendStatusManager, and one GroupEntityListener slot. Some calls drop failures without notice,
 * while others show a toast with the mapped error text.
 */
package unnamed;

import android.util.Base64;

import com.blankj.utilcode.util.GsonUtils;
import com.eldara.base.http.HttpData;
import com.eldara.im.chat.R;
import com.eldara.imsdk.db.greendao.ConversationEntity;
import com.eldara.imsdk.db.greendao.GroupEntity;
import com.eldara.imsdk.netty.model.GroupMember;
import com.eldara.imsdk.netty.model.ImageMsgContent;
import com.eldara.imsdk.http.api.MessageForwardPreCheckApi;
import com.eldara.imsdk.http.api.RecommendFriendApi;
import com.eldara.imsdk.netty.model.MsgBean;
import com.eldara.imsdk.netty.model.call.BizCallEvent;
import com.eldara.imsdk.netty.model.call.GroupCallNotifyEvent;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The IM calls of this module, each sent to the server (HttpHelper.post) and answered on the main thread. */
public class ImManager {

    private static final ImManager INSTANCE = new ImManager();

    public interface RecommendCallback {
        void onResult(boolean success);
    }
    /**
     * A single slot: a second call to setGroupEntityListener replaces the first listener.
     */
    private GroupEntityListener groupEntityListener;
    /** The chat that is open on screen, if any. */
    private String currentChat;

    public static ImManager getInstance() {
        return INSTANCE;
    }

    /**
     * Keys and values alternate. For example, params("chatId", "g1", "isAdd", true) gives
     * {chatId=g1, isAdd=true}. An odd count throws ArrayIndexOutOfBoundsException, a key that is
     * not a String throws ClassCastException, and a repeated key keeps the later value.
     */
    static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    public void getGroupAdmins(String chatId, GroupMemberCallback callback) {
        // The TypeToken keeps the element type, so Gson builds GroupMember objects, not maps.
        HttpHelper.<List<GroupMember>>post("getGroupAdmins", params("chatId", chatId),
                new TypeToken<List<GroupMember>>() { }.getType(), callback::onSuccess, callback::onFail);
    }

    /** isAdd true makes the uids admins of the group, false takes the admin role from them. */
    public void setGroupAdmins(String chatId, ArrayList<String> uids, boolean isAdd, MessageCallback callback) {
        // Object.class is used because the reply's data is not read.
        HttpHelper.post("setGroupAdmins", params("chatId", chatId, "uids", uids, "isAdd", isAdd),
                Object.class, data -> callback.onSuccess(), callback::onFail);
    }

    public void getGroupNotice(String chatId, String noticeId, NoticeCallback callback) {
        HttpHelper.<GroupEntity.GroupNoticeDTO>post("getGroupNotice", params("chatId", chatId, "noticeId", noticeId),
                GroupEntity.GroupNoticeDTO.class, callback::onResult, callback::onFail);
    }

    public void deleteGroupNotice(String chatId, String noticeId, MessageCallback callback) {
        HttpHelper.post("deleteGroupNotice", params("chatId", chatId, "noticeId", noticeId),
                Object.class, data -> callback.onSuccess(), callback::onFail);
    }

    /** Loads the group as the signed-in user sees it, stores it and tells the listener. */
    public void loadGroupInfo(String chatId, GroupEntityCallback callback) {
        HttpHelper.<GroupEntity>post("getGroupInfo", params("chatId", chatId), GroupEntity.class, group -> {
            // The previous copy must be read before insertGroup overwrites it, because its role
            // decides which callback fires. For example, a stored role of 1 and a new role of 2
            // give onRoleChanged(group, 1).
            GroupEntity previous = GroupDbManager.getInstance().getGroup(chatId);
            GroupDbManager.getInstance().insertGroup(group);
            // The listener hears about every stored copy, before the caller's callback runs.
            if (groupEntityListener != null) {
                groupEntityListener.onGroupChanged(group);
            }
            if (previous == null) {
                callback.onGroupLoaded(group);
            } else if (previous.getUserGroupRole() != group.getUserGroupRole()) {
                callback.onRoleChanged(group, previous.getUserGroupRole());
            } else {
                callback.onGroupUpdated(group);
            }
        }, callback::onFail);
    }

    public void setGroupEntityListener(GroupEntityListener listener) {
        groupEntityListener = listener;
    }

    public void clearGroupEntityListener() {
        groupEntityListener = null;
    }

    /** Pins the user's conversation with the chat (or unpins it); the stored conversation is updated. */
    public void setMsgTop(String chatId, boolean msgTop, MessageCallback callback) {
        updateConversation("setMsgTop", params("chatId", chatId, "msgTop", msgTop), callback);
    }

    /** Turns do-not-disturb for the chat on or off. */
    public void setMsgNoPrompt(String chatId, boolean noPrompt, MessageCallback callback) {
        updateConversation("setMsgNoPrompt", params("chatId", chatId, "msgNoPromt", noPrompt), callback);
    }

    private void updateConversation(String method, Map<String, Object> params, MessageCallback callback) {
        // The server returns the updated conversation, which replaces the stored one before
        // success is reported.
        HttpHelper.<ConversationEntity>post(method, params, ConversationEntity.class, conversation -> {
            ConversationManager.getInstance().putConversation(conversation);
            callback.onSuccess();
        }, callback::onFail);
    }

    /** Clears the chat's history for the signed-in user only; dialogType 1 is a group. */
    public void clearHistory(String chatId, int dialogType, ChatHistoryManager.Callback callback) {
        // Every failure, whatever its code and message, becomes onCleared(false).
        HttpHelper.post("clearHistory", params("chatId", chatId, "dialogType", dialogType), Object.class,
                data -> callback.onCleared(true), (code, msg) -> callback.onCleared(false));
    }

    public void quitGroup(String chatId, MessageCallback callback) {
        HttpHelper.post("quitGroup", params("chatId", chatId), Object.class, data -> callback.onSuccess(),
                callback::onFail);
    }

    /** Forgets the conversation locally. */
    public void removeConversation(String chatId) {
        // Local only: the server is not told.
        ConversationManager.getInstance().removeConversation(chatId);
    }

    /**
     * Loads the signed-in user's conversations with the last message of each into the local
     * stores, then reports them.
     */
    public void loadConversations(boolean refresh, ConversationCallback callback) {
        // onStart fires at once, before the request goes out.
        callback.onStart();
        // The body is null because the server knows the user from the uid header. On failure, only
        // onConversationsLoaded is called, with two empty lists, and onPageLoaded is skipped.
        HttpHelper.<List<JsonObject>>post("getConversations", null, new TypeToken<List<JsonObject>>() { }.getType(),
                rows -> {
                    List<ConversationEntity> all = new ArrayList<>();
                    List<ConversationEntity> chats = new ArrayList<>();
                    for (JsonObject row : rows) {
                        ConversationEntity conversation = GsonUtils.getGson().fromJson(row, ConversationEntity.class);
                        ConversationManager.getInstance().putConversation(conversation);
                        // A message already held for the peer is kept. The reply's lastMessage
                        // only fills an empty slot.
                        if (row.has("lastMessage") && MessageManager.getInstance().getMessage(conversation.getPeerUid()) == null) {
                            MessageManager.getInstance().addMessage(conversation.getPeerUid(),
                                    GsonUtils.getGson().fromJson(row.get("lastMessage"), MsgBean.class));
                        }
                        all.add(conversation);
                        // Only dialog types 0 and 1 go into chats, while all holds every row.
                        if (conversation.getDialogType() == 0 || conversation.getDialogType() == 1) {
                            chats.add(conversation);
                        }
                    }
                    // All conversations arrive in one reply, so both callbacks report page 1.
                    callback.onPageLoaded(1, all);
                    callback.onConversationsLoaded(1, all, chats);
                }, (code, msg) -> callback.onConversationsLoaded(1, new ArrayList<>(), new ArrayList<>()));
    }

    /** The chat open on screen (null: none); the server keeps it, so that the peer sees the user watching. */
    public void setCurrentChat(String chatId) {
        // The id is set before the request, so polling uses the new chat at once. The server
        // call's result is ignored.
        currentChat = chatId;
        HttpHelper.post("setCurrentChat", params("chatId", chatId), Object.class, data -> { }, (code, msg) -> { });
    }

    /** New messages of the chat sent after since; for a one-to-one chat also whether the peer is watching it. */
    public void pollMessages(String chatId, boolean isGroup, long since, MessageListCallback callback) {
        HttpHelper.<JsonObject>post("newMessages", params("chatId", chatId, "isGroup", isGroup, "since", since),
                JsonObject.class, reply -> {
                    List<MsgBean> list = GsonUtils.getGson().fromJson(reply.get("messages"),
                            new TypeToken<List<MsgBean>>() { }.getType());
                    for (MsgBean message : list) {
                        MessageManager.getInstance().addMessage(chatId, message);
                    }
                    // The peerWatching field is used only for the one-to-one chat that is open.
                    // Replies for other chats leave FriendStatusManager unchanged.
                    if (!isGroup && chatId.equals(currentChat)) {
                        FriendStatusManager.getInstance().update(chatId, reply.get("peerWatching").getAsBoolean());
                    }
                    // Polled messages always report no more pages and not from cache. A failure
                    // sends no callback at all.
                    callback.onMessages(list, false, false);
                }, (code, msg) -> { });
    }

    /** Recalls the user's message on the server; done runs once the held copy shows it recalled. */
    public void recallMessage(String chatId, boolean isGroup, MsgBean message, Runnable done) {
        HttpHelper.post("recallMessage", params("chatId", chatId, "isGroup", isGroup, "fp", message.getFp()), Object.class,
                data -> {
                    // The local copy is marked only after the server agrees. On failure it stays
                    // unchanged and done does not run.
                    message.setRecalled();
                    done.run();
                }, (code, msg) -> ToastUtil.showToast(ErrorMessageHelper.getInstance().getErrorMessage(code, msg)));
    }

    /** Forgets the messages on this device; remote: deletes them on the server too. */
    public void deleteMessages(String chatId, boolean isGroup, List<MsgBean> messages, boolean remote) {
        List<String> fps = new ArrayList<>();
        // Local removal happens first and is not undone if the server delete fails.
        for (MsgBean message : messages) {
            MessageManager.getInstance().removeMessage(chatId, message);
            fps.add(message.getFp());
        }
        if (remote) {
            HttpHelper.post("deleteMessages", params("chatId", chatId, "isGroup", isGroup, "fps", fps), Object.class,
                    data -> { }, (code, msg) -> ToastUtil.showToast(ErrorMessageHelper.getInstance().getErrorMessage(code, msg)));
        }
    }

    /** Tells the server that the signed-in user has read the chat with peerUid up to this message. */
    public void sendReadReceipt(String msgId, String peerUid, MessageCallback callback) {
        HttpHelper.post("sendReadReceipt", params("msgId", msgId, "peerUid", peerUid), Object.class,
                data -> callback.onSuccess(), callback::onFail);
    }

    /** Loads the chat's latest messages (anchor 0), or all sent from the anchor on, into the local store. */
    public void loadHistory(String chatId, boolean isGroup, long anchorLocalSendTime, MessageListCallback callback) {
        // On failure the callback still runs, with an empty list and no more pages.
        HttpHelper.<JsonObject>post("loadHistory", params("chatId", chatId, "isGroup", isGroup, "anchor", anchorLocalSendTime),
                JsonObject.class, reply -> {
                    List<MsgBean> list = GsonUtils.getGson().fromJson(reply.get("messages"),
                            new TypeToken<List<MsgBean>>() { }.getType());
                    for (MsgBean message : list) {
                        MessageManager.getInstance().addMessage(chatId, message);
                    }
                    callback.onMessages(list, reply.get("hasMore").getAsBoolean(), false);
                }, (code, msg) -> callback.onMessages(new ArrayList<>(), false, false));
    }

    public MsgBean getSingleMessage(String chatId, String fp) {
        return MessageManager.getInstance().getMessage(chatId, fp);
    }

    /** The held messages of the chat with these fps, in the order of the fps. */
    public List<MsgBean> getMessages(String chatId, ArrayList<String> fps) {
        // fps with no held message are skipped, so the result can be shorter than fps.
        List<MsgBean> found = new ArrayList<>();
        for (String fp : fps) {
            MsgBean message = getSingleMessage(chatId, fp);
            if (message != null) {
                found.add(message);
            }
        }
        return found;
    }

    /** Sends a built message to its target chat and keeps it in the local store. */
    public void sendMessage(MsgBean message) {
        // The message is stored before the post, so the sender sees it at once. A failed send
        // leaves it stored with no notice.
        MessageManager.getInstance().addMessage(message.getTargetId(), message);
        HttpHelper.post("sendMessage", params("message", message), Object.class, data -> { }, (code, msg) -> { });
    }

    /** Uploads the picture at the content's local path, sets its URL in the content, then sends the message. */
    public void sendImageMessage(MsgBean message) {
        // The content JSON must hold the local path. The rebuilt content keeps that path and adds
        // the download URL made from the uploaded path.
        ImageMsgContent content = GsonUtils.getGson().fromJson(message.getContent(), ImageMsgContent.class);
        upload(new File(content.getLocalPath()), path -> {
            message.setContent(GsonUtils.getGson().toJson(ImageMsgContent.obtain(content.getLocalPath(),
                    ChatUtils.getDownloadUrl(path))));
            sendMessage(message);
        });
    }

    /** Makes the message a file message for the file (name and size at once), uploads the file, then sends it. */
    public void sendFileMessage(MsgBean message, File file) {
        // First called with a null path so that name and size are set before the upload ends. The
        // second call adds the server path.
        message.setFile(file, null);
        upload(file, path -> {
            message.setFile(file, path);
            sendMessage(message);
        });
    }

    /** Stores the file on the server with the files it serves; done hears its path there (relative to the server). */
    private void upload(File file, HttpHelper.Success<String> done) {
        // The whole file is read into memory and sent as Base64 without line breaks inside the
        // JSON body. An unreadable file shows a generic failure toast and nothing is sent.
        byte[] bytes = FileIOUtils.readFile2BytesByStream(file);
        if (bytes == null) {
            ToastUtil.showToast(R.string.common_operate_fail);
            return;
        }
        HttpHelper.post("uploadFile", params("name", file.getName(), "data", Base64.encodeToString(bytes, Base64.NO_WRAP)),
                String.class, done, (code, msg) -> ToastUtil.showToast(ErrorMessageHelper.getInstance().getErrorMessage(code, msg)));
    }

    /** Asks which of the targets the server would refuse a forward of msgCount messages to. */
    public void sendPreCheck(List<MessageForwardPreCheckApi.Body> targets, int msgCount, PreCheckCallback callback) {
        HttpHelper.<ArrayList<MessageForwardPreCheckApi.Response>>post("forwardPreCheck",
                params("targets", targets, "msgCount", msgCount),
                new TypeToken<ArrayList<MessageForwardPreCheckApi.Response>>() { }.getType(),
                callback::onSuccess, callback::onFail);
    }

    public void forwardSingle(MsgBean message, ArrayList<ForwardHelper.Target> targets, boolean isGroupMsg, String extra,
                              ForwardResultCallback callback) {
        // Wraps the one message in a list so that single and batch forwards share one request.
        forwardBatch(new ArrayList<>(Collections.singletonList(message)), targets, isGroupMsg, extra, callback);
    }

    /** Forwards each message, one by one, to every target chat. */
    public void forwardBatch(ArrayList<MsgBean> messages, ArrayList<ForwardHelper.Target> targets, boolean isGroupMsg,
                             String extra, ForwardResultCallback callback) {
        // Code -1, which HttpHelper.post uses for network failures, gives null data. Any other
        // code is wrapped with its msg, for example HttpData(403, msg).
        HttpHelper.post("forwardMessages", params("messages", messages, "targets", targets, "isGroupMsg", isGroupMsg,
                "extra", extra), Object.class, data -> callback.onResult(true, null),
                (code, msg) -> callback.onResult(false, code == -1 ? null : new HttpData<>(code, msg)));
    }

    /** Sends the card of friend recommendId to the chats; the card sent is announced to ChatEventManager. */
    public void recommendFriend(String recommendId, ArrayList<RecommendFriendApi.Request> requests,
                                RecommendCallback callback) {
        HttpHelper.<JsonObject>post("recommendFriend", params("recommendId", recommendId, "targets", requests),
                JsonObject.class, reply -> {
                    // The server returns the card it sent. The card is stored under its own target
                    // before the event goes out, together with the server's successCount.
                    MsgBean card = GsonUtils.getGson().fromJson(reply.get("card"), MsgBean.class);
                    MessageManager.getInstance().addMessage(card.getTargetId(), card);
                    ChatEventManager.getInstance().notifyRecommendSent(card, reply.get("successCount").getAsInt());
                    callback.onResult(true);
                }, (code, msg) -> callback.onResult(false));
    }

    /** Where a file message of the chat is downloaded to: downloads/<chat>/<file name> in the app's files (made ready). */
    public String getDownloadPath(String chatId, MsgBean message) {
        // The folder is created on every call, but the file itself is not.
        File folder = new File(Utils.getApp().getFilesDir(), "downloads/" + chatId);
        folder.mkdirs();
        return new File(folder, message.getFileName()).getPath();
    }

    /** Remembers where the message's file is on this device. */
    public void updateLocalFilePath(String chatId, String fp, String path) {
        // Does nothing when the message is not held.
        MsgBean message = getSingleMessage(chatId, fp);
        if (message != null) {
            message.setLocalFilePath(path);
        }
    }

    /** Loads the group for its chat screen; a group that can't be used goes to onGroupError with its state. */
    public void getGroupInfo(String chatId, GroupInfoCallback callback) {
        // State 0 means the group can be used. Any other state skips both storing the group and
        // keeping its members.
        HttpHelper.<JsonObject>post("getGroupInfo", params("chatId", chatId), JsonObject.class, reply -> {
            GroupEntity group = GsonUtils.getGson().fromJson(reply, GroupEntity.class);
            if (reply.get("state").getAsInt() != 0) {
                callback.onGroupError(group, reply.get("state").getAsInt());
                return;
            }
            GroupDbManager.getInstance().insertGroup(group);
            // Members are kept in MessageManager for the chat's messages before onGroupInfo runs.
            MessageManager.getInstance().setGroupMembers(chatId, group.getGroupMemberList());
            callback.onGroupInfo(group);
        }, callback::onFail);
    }

    /** Loads the group's members (kept for the chat's messages); callback may be null. */
    public void getGroupMembers(String chatId, GroupMembersCallback callback) {
        HttpHelper.<List<GroupMember>>post("getGroupMembers", params("chatId", chatId), new TypeToken<List<GroupMember>>() { }.getType(),
                list -> {
                    MessageManager.getInstance().setGroupMembers(chatId, list);
                    if (callback != null) {
                        callback.onMembers(list);
                    }
                }, (code, msg) -> {
                    if (callback != null) {
                        callback.onFail(code, msg);
                    }
                });
    }

    /** The group's call, as a business event (bizCall) or a classic one. */
    public void getGroupCallStatus(String chatId, boolean bizCall, GroupCallCallback callback) {
        // A reply without an event means no call, passed on as null. bizCall chooses the class
        // that Gson parses into.
        HttpHelper.<JsonObject>post("getGroupCall", params("chatId", chatId, "bizCall", bizCall), JsonObject.class,
                reply -> callback.onResult(bizCall, !reply.has("event") ? null : GsonUtils.getGson().fromJson(
                        reply.get("event"), bizCall ? BizCallEvent.class : GroupCallNotifyEvent.class)), callback::onFail);
    }

    public void readGroupNotice(String groupId, String noticeId, MessageCallback callback) {
        HttpHelper.post("readGroupNotice", params("chatId", groupId, "noticeId", noticeId), Object.class,
                data -> callback.onSuccess(), callback::onFail);
    }

    public void getMuteStatus(String chatId, MuteStatusCallback callback) {
        HttpHelper.<JsonObject>post("getMuteStatus", params("chatId", chatId), JsonObject.class, reply -> {
            // The server clock is synced first, so that mute end times are compared against server
            // time.
            ServerTime.sync(reply.get("serverNow").getAsLong());
            callback.onResult(reply.get("allMuted").getAsBoolean(), reply.get("groupMuted").getAsBoolean(),
                    reply.get("serverNow").getAsLong(), reply.get("muteEndTime").getAsLong());
        }, callback::onFail);
    }

    /** Brings the group chat's messages up to date, then has the open chat reload them. */
    public void syncMessages(String chatId, Object unused) {
        // Loads the latest page as a group chat and ignores its result. The reload fires even when
        // loading failed, because loadHistory also calls back on failure.
        loadHistory(chatId, true, 0, (list, hasMore, fromCache) -> GroupEventHub.getInstance().reloadMessages());
    }

    /** Deletes every message of these members from the group chat. */
    public void clearMemberMessages(String chatId, ArrayList<String> uids, MessageCallback callback) {
        // The open chat drops the members' messages only after the server confirms.
        HttpHelper.post("clearMemberMessages", params("chatId", chatId, "uids", uids), Object.class, data -> {
            GroupEventHub.getInstance().clearUserMessages(uids.toArray(new String[0]));
            callback.onSuccess();
        }, callback::onFail);
    }

    /** Mutes members (type 1) for duration seconds (-1: for good). */
    public void muteMembers(String chatId, int type, long duration, ArrayList<String> uids, MuteCallback callback) {
        // The reply's data is not read; success and failure go straight to the callback.
        HttpHelper.post("muteMembers", params("chatId", chatId, "type", type, "duration", duration, "uids", uids), Object.class,
                data -> callback.onSuccess(), callback::onFail);
    }
}
