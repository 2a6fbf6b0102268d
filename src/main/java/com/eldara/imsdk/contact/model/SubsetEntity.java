/*
 * A friend subset parsed from the contacts reply; its friend list and online count are filled in
 * afterwards.
 */
package com.eldara.imsdk.contact.model;

import java.util.List;

/** A subset (group of friends) of the user's contacts; the default subset holds friends put in none. */
public class SubsetEntity {

    private String ugUuid;
    private String ugName;
    private boolean defaultSubset;
    /**
     * transient keeps Gson from reading or writing these two fields, so they stay null and 0 until
     * set.
     */
    private transient List<ContactEntity> contactList;
    private transient int onlineCount;

    public String getUgUuid() {
        return ugUuid;
    }

    public String getUgName() {
        return ugName;
    }

    public boolean isDefaultSubset() {
        return defaultSubset;
    }

    public List<ContactEntity> getContactList() {
        return contactList;
    }

    public void setContactList(List<ContactEntity> contactList) {
        this.contactList = contactList;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }
}
