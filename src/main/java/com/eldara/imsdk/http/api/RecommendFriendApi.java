/*
 * Builds request items that name one chat each: its peer uid and whether that peer is a group;
 * both fields are fixed at construction.
 */
package com.eldara.imsdk.http.api;

/** Sends a friend's card to chats. */
public class RecommendFriendApi {

    /** One chat to send the card to. */
    public static class Request {
        private final String peerUid;
        private final boolean isGroup;

        public Request(String peerUid, boolean isGroup) {
            this.peerUid = peerUid;
            this.isGroup = isGroup;
        }
    }
}
