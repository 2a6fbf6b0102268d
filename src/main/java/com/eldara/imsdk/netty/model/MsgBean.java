/*
 * Holds one chat message, built for sending by obtain or its typed shortcuts and read back through
 * getters. obtain stamps a fresh fp, the signed-in user as sender and the send time, and turns the
 * content object into JSON once, so the typed content classes are only reached through that
 * string. setFile, setRecalled and the few setters change a message in place afterwards. isMeSend
 * compares the sender with the user signed in at the moment of the call, not at creation.
 */
package com.eldara.imsdk.netty.model;

import com.google.gson.Gson;

import java.util.UUID;

import unnamed.UserManager;

/**
 * One chat message. fp is the sender's own id for it, sMsgId the server's; targetId is the chat it
 * was sent to (a user or a group); content holds the JSON of the typed content.
 */
public class MsgBean {

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_VOICE = 3;
    public static final int TYPE_FILE = 4;
    public static final int TYPE_CARD = 5;
    public static final int TYPE_MERGE_FORWARD = 6;
    public static final int TYPE_CALL = 7;
    /** A recalled message ("back"): backMsgType holds the type it had. */
    public static final int TYPE_RECALLED = 8;
    public static final int TYPE_STICKER = 9;
    public static final int TYPE_NOTICE = 11;
    /** A group's system message: displayType says what changed. */
    public static final int TYPE_SYSTEM = 12;

    private String fp;
    private String sMsgId;
    private String targetId;
    private int isGroup;
    private String fromRealUid;
    private String fromNickName;
    private String fromAvatar;
    private int fromDisableStatus;
    private int messageType;
    private String content;
    private long localSendTime;
    /** A file message's file: its name, size in bytes, path on the server, and path on this device once downloaded. */
    private String fileName;
    private long fileSize;
    private String filePath;
    private String localFilePath;
    /** In a group: the sender's role, name and the system message's kind and details. */
    private int groupMemberRole;
    private String fromRealName;
    private int displayType;
    private int backMsgType;
    private SystemMsgContent systemMsgContent;
    private com.eldara.imsdk.netty.model.call.BizCallEvent bizCallEvent;
    /** A group-notice message's notice. */
    private String noticeID;
    /** For a card sent to several chats: how many took it. */
    private int recommendSuccessCount;

    /** A new message from the signed-in user to the chat targetUid (isGroup 1: a group). */
    public static MsgBean obtain(String targetUid, int isGroup, int messageType, Object content) {
        MsgBean message = new MsgBean();
        // A random UUID for each message, so two messages built in the same millisecond still get
        // distinct fp values.
        message.fp = UUID.randomUUID().toString();
        // Reads the user at creation, so someone must be signed in before any message is built.
        message.fromRealUid = UserManager.getInstance().getUserInfo().getUserUid();
        message.targetId = targetUid;
        message.isGroup = isGroup;
        message.messageType = messageType;
        // Serialized here, once: later changes to the content object never reach the message, and
        // a null content gives the JSON text null.
        message.content = new Gson().toJson(content);
        // Wall-clock milliseconds on this device at creation, not a server time.
        message.localSendTime = System.currentTimeMillis();
        return message;
    }

    public static MsgBean obtainForwardMessage(String targetUid, int isGroup, MergeForwardMessage content) {
        // The bundle becomes JSON like any other content, with its title, isGroup and every
        // forwarded MsgBean nested inside.
        return obtain(targetUid, isGroup, TYPE_MERGE_FORWARD, content);
    }

    public static MsgBean obtainImageMsg(String targetUid, int isGroup, ImageMsgContent content) {
        return obtain(targetUid, isGroup, TYPE_IMAGE, content);
    }

    public String getFp() {
        return fp;
    }

    public String getsMsgId() {
        return sMsgId;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getFromRealUid() {
        return fromRealUid;
    }

    /** Whether the signed-in user sent it. */
    public boolean isMeSend() {
        // Calls equals on the signed-in uid, so a message whose fromRealUid is null counts as not
        // sent by this user.
        return UserManager.getInstance().getUserInfo().getUserUid().equals(fromRealUid);
    }

    public String getFromNickName() {
        return fromNickName;
    }

    public String getFromAvatar() {
        return fromAvatar;
    }

    public int getMessageType() {
        return messageType;
    }

    /** The typed content as JSON. */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** Makes it a file message for the file, which the server serves at filePath (null until uploaded). */
    public void setFile(java.io.File file, String filePath) {
        // File.length gives 0 for a file that does not exist, so fileSize is then 0 rather than an
        // error.
        fileName = file.getName();
        fileSize = file.length();
        this.filePath = filePath;
    }

    /** Turns the message into its recalled form. */
    public void setRecalled() {
        // The current type is saved before it is overwritten; reversing the two steps would record
        // TYPE_RECALLED as the back type and lose the original.
        backMsgType = messageType;
        messageType = TYPE_RECALLED;
    }

    public void setFromNickName(String fromNickName) {
        this.fromNickName = fromNickName;
    }

    public void setFromDisableStatus(int fromDisableStatus) {
        this.fromDisableStatus = fromDisableStatus;
    }

    public long getLocalSendTime() {
        return localSendTime;
    }

    public void setRecommendSuccessCount(int recommendSuccessCount) {
        this.recommendSuccessCount = recommendSuccessCount;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public int getGroupMemberRole() {
        return groupMemberRole;
    }

    public String getFromRealName() {
        return fromRealName;
    }

    public int getDisplayType() {
        return displayType;
    }

    public int getBackMsgType() {
        return backMsgType;
    }

    public SystemMsgContent getSystemMsgContent() {
        return systemMsgContent;
    }

    public com.eldara.imsdk.netty.model.call.BizCallEvent getBizCallEvent() {
        return bizCallEvent;
    }

    public String getNoticeID() {
        return noticeID;
    }
}
