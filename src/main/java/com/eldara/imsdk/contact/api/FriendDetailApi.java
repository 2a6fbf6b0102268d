/*
 * Request parameters naming the signed-in user and the friend whose details are wanted; each
 * setter returns this so calls chain.
 */
package com.eldara.imsdk.contact.api;

/** A friend's details as the server holds them (a ContactEntity). */
public class FriendDetailApi {

    private String friendUserUid;
    private String userUid;

    public FriendDetailApi setFriendUserUid(String friendUserUid) {
        this.friendUserUid = friendUserUid;
        return this;
    }

    public FriendDetailApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }
}
