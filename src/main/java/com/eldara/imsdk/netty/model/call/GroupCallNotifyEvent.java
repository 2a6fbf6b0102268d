/*
 * Read-only view of a classic group call, reached through SystemMsgContent.getExtraGroupCall; its
 * participants are CallMemberDTO, so list lookups on them match by id.
 */
package com.eldara.imsdk.netty.model.call;

import java.util.List;

/** A classic group call: mode 0 video, else voice; hash identifies the call. */
public class GroupCallNotifyEvent implements ICallEvent {

    private String chat_id;
    private int mode;
    private String hash;
    private List<CallMemberDTO> participantDTOs;

    public String getChat_id() {
        return chat_id;
    }

    public int getMode() {
        return mode;
    }

    public String getHash() {
        return hash;
    }

    public List<CallMemberDTO> getParticipantDTOs() {
        return participantDTOs;
    }
}
