/*
 * Carries the optional parts of a group system message that MsgBean.getSystemMsgContent returns;
 * nothing in the class sets its fields, and needDisplay reads false until something does.
 */
package com.eldara.imsdk.netty.model;

import com.eldara.imsdk.netty.model.call.GroupCallNotifyEvent;

/** A system message's details: extra (a new name or avatar), whether to show it, and a group call's state. */
public class SystemMsgContent {

    private String extra;
    private boolean needDisplay;
    private GroupCallNotifyEvent extraGroupCall;

    public String getExtra() {
        return extra;
    }

    public boolean isNeedDisplay() {
        return needDisplay;
    }

    public GroupCallNotifyEvent getExtraGroupCall() {
        return extraGroupCall;
    }
}
