package com.eldara.imsdk.netty.model;

/** One chat message. */
public class MsgBean {

    /** The server's id of the message. */
    private String sMsgId;

    public String getsMsgId() {
        return sMsgId;
    }
}
