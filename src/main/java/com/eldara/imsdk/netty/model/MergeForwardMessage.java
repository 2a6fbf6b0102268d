/*
 * Packs several MsgBean objects and a title into one value that MsgBean.obtainForwardMessage
 * serializes as a message's content; obtain keeps a reference to the caller's list, not a copy of
 * it.
 */
package com.eldara.imsdk.netty.model;

import java.util.ArrayList;

/** Several messages forwarded as one bundle, with a title naming the chat they came from. */
public class MergeForwardMessage {

    private int isGroup;
    private String title;
    private ArrayList<MsgBean> messages;

    public static MergeForwardMessage obtain(int isGroup, String title, ArrayList<MsgBean> messages) {
        MergeForwardMessage bundle = new MergeForwardMessage();
        bundle.isGroup = isGroup;
        bundle.title = title;
        bundle.messages = messages;
        return bundle;
    }
}
