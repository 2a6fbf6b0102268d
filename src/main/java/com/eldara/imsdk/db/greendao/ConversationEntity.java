package com.eldara.imsdk.db.greendao;

/** The signed-in user's conversation with a peer (a user or a group; dialogType 1 is a group). */
public class ConversationEntity {

    private String peerUid;
    private int dialogType;

    public String getPeerUid() {
        return peerUid;
    }

    public int getDialogType() {
        return dialogType;
    }
}
