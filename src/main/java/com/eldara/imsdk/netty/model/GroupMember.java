/*
 * A group member record parsed from the server and read through getters: identity, avatar, the
 * group role and role labels, the name used in the group, and activity scores.
 */
package com.eldara.imsdk.netty.model;

/** One member of a group as the server sends it. */
public class GroupMember {

    private String userUid;
    private String userNickname;
    private String userAvatar;
    /** 0 member, 1 admin, 2 owner, 3 robot. */
    private int role;
    /**
     * Kept apart from role; neither value is derived from the other here.
     */
    private int roleId;
    private String realSendName;
    private String nicknameInGroup;
    private String roleName;
    private String roleNameEn;
    private String headWearUrl;
    private long activityScore;
    private long dailyScore;

    public String getUserUid() {
        return userUid;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public int getRole() {
        return role;
    }

    public int getRoleId() {
        return roleId;
    }

    public String getRealSendName() {
        return realSendName;
    }

    public String getNicknameInGroup() {
        return nicknameInGroup;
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

    public long getActivityScore() {
        return activityScore;
    }

    public long getDailyScore() {
        return dailyScore;
    }
}
