/*
 * Holds the two user ids of a friend request; each setter returns this so the calls chain.
 */
package com.eldara.base.http.api;

/** Asks friendUserUid to become userUid's friend; the reply's data is false when a request is already waiting. */
public class SendApplyApi {

    private String userUid;
    private String friendUserUid;

    public SendApplyApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public SendApplyApi setFriendUserUid(String friendUserUid) {
        this.friendUserUid = friendUserUid;
        return this;
    }
}
