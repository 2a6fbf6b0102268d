/*
 * Holds one group as stored for the signed-in user: identity, name and avatar, the member list and
 * notice, the user's role and nickname in it, and many group and per-user switches. Values arrive
 * whole from storage or the server, and a few are set by the caller, such as the status of a
 * placeholder, the sort time and the local send time. Boolean getters mix get and is prefixes, and
 * two flags have both forms, which read the same field.
 */
package com.eldara.imsdk.db.greendao;

import com.eldara.imsdk.netty.model.GroupMember;

import java.util.List;

/**
 * A group as the app stores it, seen by the signed-in user: userGroupRole (0 member, 1 admin,
 * 2 owner), nicknameInGroup and the msgTop / msgNoPromt flags are that user's.
 */
public class GroupEntity {

    /**
     * The signed-in user's uid that this copy of the group belongs to, set by setMyId.
     */
    private String myId;
    private String groupId;
    private String groupName;
    private String groupAvatar;
    private int memberCount;
    private int userGroupRole;
    private String nicknameInGroup;
    /**
     * A single notice of the nested type below, not a list.
     */
    private GroupNoticeDTO groupNotice;
    /**
     * getGroupMemberList returns this list itself, so changes a caller makes to it show here.
     */
    private List<GroupMember> groupMemberList;
    private boolean msgTop;
    private boolean msgNoPromt;
    private boolean needVerify;
    private boolean showQrCode;
    private boolean privateChat;
    private boolean isActiveEnabled;
    private boolean closeSearchUser;
    private boolean netCall;
    private boolean messageInform;
    private boolean isShowHistory;
    /** Seconds an ordinary member must wait between two messages; 0 for no limit. */
    private int sendInterval;
    /** -1 for a placeholder stored before the group was loaded. */
    private int groupStatus;
    private long sortTime;
    private boolean isGroupInformStatus;
    /** The time before which the user may not send in the group (ms; 0: none). */
    private long canMsgTime;
    private long localSendTime;

    public void setMyId(String myId) {
        this.myId = myId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupAvatar(String groupAvatar) {
        this.groupAvatar = groupAvatar;
    }

    /**
     * Pass -1 when storing a placeholder for a group that is not loaded yet.
     */
    public void setGroupStatus(int groupStatus) {
        this.groupStatus = groupStatus;
    }

    /**
     * Stores the given list itself, so later changes to it by the caller show in the group.
     */
    public void setGroupMemberList(List<GroupMember> groupMemberList) {
        this.groupMemberList = groupMemberList;
    }

    public void setPrivateChat(boolean privateChat) {
        this.privateChat = privateChat;
    }

    public void setMessageInform(boolean messageInform) {
        this.messageInform = messageInform;
    }

    public void setNetCall(boolean netCall) {
        this.netCall = netCall;
    }

    /** Whether the group's status changes show as messages. */
    public boolean isGroupInformStatus() {
        return isGroupInformStatus;
    }

    public void setIsGroupInformStatus(boolean isGroupInformStatus) {
        this.isGroupInformStatus = isGroupInformStatus;
    }

    /** The same flag as isActiveEnabled(). */
    public boolean getIsActiveEnabled() {
        return isActiveEnabled;
    }

    public long getCanMsgTime() {
        return canMsgTime;
    }

    public void setLocalSendTime(long localSendTime) {
        this.localSendTime = localSendTime;
    }

    /**
     * Example: with 10, an ordinary member who has just sent must wait ten seconds before the next
     * message; 0 leaves sending open.
     */
    public int getSendInterval() {
        return sendInterval;
    }

    public void setSortTime(long sortTime) {
        this.sortTime = sortTime;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupAvatar() {
        return groupAvatar;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public int getUserGroupRole() {
        return userGroupRole;
    }

    public String getNicknameInGroup() {
        return nicknameInGroup;
    }

    public GroupNoticeDTO getGroupNotice() {
        return groupNotice;
    }

    public List<GroupMember> getGroupMemberList() {
        return groupMemberList;
    }

    public boolean getMsgTop() {
        return msgTop;
    }

    public boolean getMsgNoPromt() {
        return msgNoPromt;
    }

    public boolean isNeedVerify() {
        return needVerify;
    }

    public boolean isShowQrCode() {
        return showQrCode;
    }

    public boolean isPrivateChat() {
        return privateChat;
    }

    public boolean isActiveEnabled() {
        return isActiveEnabled;
    }

    public boolean getCloseSearchUser() {
        return closeSearchUser;
    }

    public boolean isNetCall() {
        return netCall;
    }

    public boolean isMessageInform() {
        return messageInform;
    }

    public boolean getIsShowHistory() {
        return isShowHistory;
    }

    /** The same flag as getMsgNoPromt(). */
    public boolean isMsgNoPromt() {
        return msgNoPromt;
    }

    /** One notice of a group; createTime is in milliseconds, topStatus 1 means pinned. */
    public static class GroupNoticeDTO {
        private String noticeId;
        private String content;
        private String noticeCreateNickName;
        private String userHeader;
        private long createTime;
        private int topStatus;
        private int readStatus;

        public String getNoticeId() {
            return noticeId;
        }

        public String getContent() {
            return content;
        }

        public String getNoticeCreateNickName() {
            return noticeCreateNickName;
        }

        public String getUserHeader() {
            return userHeader;
        }

        /**
         * Milliseconds, so it can go straight to a Date or a millisecond formatter.
         */
        public long getCreateTime() {
            return createTime;
        }

        public int getTopStatus() {
            return topStatus;
        }

        /** 1: the user has read it. */
        public void setReadStatus(int readStatus) {
            this.readStatus = readStatus;
        }
    }
}
