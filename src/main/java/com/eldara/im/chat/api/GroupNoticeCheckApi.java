/*
 * Carries the id of the notice to check as its only parameter.
 */
package com.eldara.im.chat.api;

/** Whether a group notice still exists; the reply's data is true or false. */
public class GroupNoticeCheckApi {

    private String noticeId;

    public GroupNoticeCheckApi setNoticeId(String noticeId) {
        this.noticeId = noticeId;
        return this;
    }
}
