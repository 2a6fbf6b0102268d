/*
 * A conversation record holding the peer uid, its type and the peer's display fields; only the uid
 * and the type have getters here.
 */
package com.eldara.imsdk.db.greendao;

/**
 * The signed-in user's conversation with a peer (a user or a group; dialogType 1 is a group), with the
 * peer's names and avatar as the server gives them; they travel on into the forward picker's nodes.
 */
public class ConversationEntity {

    private String peerUid;
    private int dialogType;
    private String groupName;
    private String nickname;
    private String userName;
    private String avatar;

    public String getPeerUid() {
        return peerUid;
    }

    public int getDialogType() {
        return dialogType;
    }
}
