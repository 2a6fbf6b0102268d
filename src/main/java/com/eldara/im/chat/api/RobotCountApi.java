/*
 * Carries the id of the group whose robots are counted; the setter returns this for chaining.
 */
package com.eldara.im.chat.api;

/** How many robots a group has; the reply's data is the count as text. */
public class RobotCountApi {

    private String groupId;

    public RobotCountApi setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }
}
