/*
 * A group in the contacts reply, found by groupId through ContactDaoManager.getGroup.
 */
package com.eldara.imsdk.contact.model;

/** A group among the user's contacts. */
public class GroupEntity {

    private String groupId;
    private String groupName;

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }
}
