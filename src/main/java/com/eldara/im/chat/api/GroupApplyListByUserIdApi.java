/*
 * Builds the request parameters for a page of join requests; each setter returns this, so the
 * calls chain.
 */
package com.eldara.im.chat.api;

/**
 * A page of the join requests of the groups a user manages (or of one group): the handled ones
 * when beStatus is true, else the pending ones.
 */
public class GroupApplyListByUserIdApi {

    private String userUid;
    private boolean beStatus;
    private String groupId;
    private int pageNumber;
    private int pageSize;

    public GroupApplyListByUserIdApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    /**
     * true asks for handled requests and false for pending ones; false is the default.
     */
    public GroupApplyListByUserIdApi setBeStatus(boolean beStatus) {
        this.beStatus = beStatus;
        return this;
    }

    public GroupApplyListByUserIdApi setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    /**
     * pageNumber and pageSize default to 0 when not set.
     */
    public GroupApplyListByUserIdApi setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
        return this;
    }

    public GroupApplyListByUserIdApi setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }
}
