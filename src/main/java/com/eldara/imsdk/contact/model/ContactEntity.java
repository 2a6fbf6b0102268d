/*
 * A friend record parsed from the contacts reply and read through getters, with helpers that pick
 * a display name and read the disabled flag.
 */
package com.eldara.imsdk.contact.model;

import android.text.TextUtils;

/**
 * A friend of the signed-in user. peerUid and friendUserUID both hold the friend's uid (the first
 * as a chat peer, the second as a contact), so that a copy made by field name carries both.
 */
public class ContactEntity {

    private String peerUid;
    private String friendUserUID;
    private String userName;
    private String nickname;
    private String remarks;
    private String avatar;
    private String ugUuid;
    private String roleName;
    private String roleNameEn;
    private String headWearUrl;
    /** The time before which the user may not message this friend (ms; 0: none). */
    private long canMsgTime;
    /** 1: the account is disabled. */
    private int disableStatus;

    public String getFriendUserUID() {
        return friendUserUID;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUgUuid() {
        return ugUuid;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleNameEn() {
        return roleNameEn;
    }

    public String getHeadWearUrl() {
        return headWearUrl;
    }

    public long getCanMsgTime() {
        return canMsgTime;
    }

    /** The friend's nickname, else the user name. */
    public String getNickNameOrUserName() {
        // isEmpty treats null and empty alike, so with an empty nickname and a user name set, the
        // user name comes back.
        return TextUtils.isEmpty(nickname) ? userName : nickname;
    }

    public int getDisableStatus() {
        return disableStatus;
    }

    /**
     * Reads the same field as getDisableStatus; only the value 1 counts.
     */
    public boolean isStatusDisabled() {
        return disableStatus == 1;
    }

    /** The remark the user gave the friend, else the friend's nickname. */
    public String getNickNameOrRemark() {
        // Example: a set remark wins over the nickname; with no remark the nickname is returned,
        // or null if both are missing.
        return TextUtils.isEmpty(remarks) ? nickname : remarks;
    }
}
