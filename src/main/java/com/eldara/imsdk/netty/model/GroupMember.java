package com.eldara.imsdk.netty.model;

/** One member of a group as the server sends it. */
public class GroupMember {

    private String userUid;
    private String userNickname;
    private String userAvatar;

    public String getUserUid() {
        return userUid;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public String getUserAvatar() {
        return userAvatar;
    }
}
