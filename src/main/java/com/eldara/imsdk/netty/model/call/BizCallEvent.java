/*
 * Read-only view of one business call event. Both member lists hold CallMemberDTO, which compares
 * by id, so matching a user between roomUsers and operatedUsers, or against another list, works on
 * id alone.
 */
package com.eldara.imsdk.netty.model.call;

import java.util.List;

/** A business group call, or a change of one: status 1 started, 9/10 joined, 3/4/5/7/12 left, 11 ended. */
public class BizCallEvent implements ICallEvent {

    private String chatId;
    private String callId;
    private boolean video;
    private int status;
    private List<CallMemberDTO> roomUsers;
    private List<CallMemberDTO> operatedUsers;

    public String getChatId() {
        return chatId;
    }

    public String getCallId() {
        return callId;
    }

    public boolean isVideo() {
        return video;
    }

    public int getStatus() {
        return status;
    }

    public List<CallMemberDTO> getRoomUsers() {
        return roomUsers;
    }

    public List<CallMemberDTO> getOperatedUsers() {
        return operatedUsers;
    }
}
