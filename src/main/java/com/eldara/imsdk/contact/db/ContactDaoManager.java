/*
 * Keeps each signed-in user's subsets, friends and groups in memory, keyed by that user's uid.
 * load asks the server for all three, parses them into a fresh holder, records each friend's
 * online flag and then swaps the holder in. The getters read whichever holder is current. Writes
 * and reads share the instance's lock, and getters hand out copies or single items, so the stored
 * lists change only through load.
 */
package com.eldara.imsdk.contact.db;

import com.blankj.utilcode.util.GsonUtils;
import com.eldara.imsdk.contact.model.ContactEntity;
import com.eldara.imsdk.contact.model.GroupEntity;
import com.eldara.imsdk.contact.model.SubsetEntity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.HttpHelper;
import unnamed.MessageCallback;
import unnamed.OnlineStatusManager;

/**
 * The user's contacts (friend subsets, friends, groups), kept per signed-in user: an in-memory
 * store that the contacts part of the app fills from the server with load().
 */
public class ContactDaoManager {

    private static final ContactDaoManager INSTANCE = new ContactDaoManager();
    /**
     * One holder per user uid; each load replaces the entry whole and never edits it in place.
     */
    private final Map<String, Contacts> contacts = new HashMap<>();

    private static class Contacts {
        final List<SubsetEntity> subsets = new ArrayList<>();
        final List<ContactEntity> friends = new ArrayList<>();
        final List<GroupEntity> groups = new ArrayList<>();
    }

    public static ContactDaoManager getInstance() {
        return INSTANCE;
    }

    public void load(String myUid, MessageCallback callback) {
        HttpHelper.<JsonObject>post("getContacts", null, JsonObject.class, reply -> {
            // Built aside and put in only when complete, so a reader never sees a half-filled
            // list.
            Contacts mine = new Contacts();
            for (JsonElement subset : reply.getAsJsonArray("subsets")) {
                mine.subsets.add(GsonUtils.getGson().fromJson(subset, SubsetEntity.class));
            }
            for (JsonElement friend : reply.getAsJsonArray("friends")) {
                ContactEntity contact = GsonUtils.getGson().fromJson(friend, ContactEntity.class);
                mine.friends.add(contact);
                // Each friend object must carry a boolean online key; its value goes to the
                // online-status store as soon as the friend is parsed.
                OnlineStatusManager.getInstance().setOnline(contact.getFriendUserUID(),
                        friend.getAsJsonObject().get("online").getAsBoolean());
            }
            for (JsonElement group : reply.getAsJsonArray("groups")) {
                mine.groups.add(GsonUtils.getGson().fromJson(group, GroupEntity.class));
            }
            // Inside the lambda, this is the manager, so the put takes the same lock as the
            // synchronized getters.
            synchronized (this) {
                contacts.put(myUid, mine);
            }
            // onSuccess runs after the put, so reads made from the callback see the new data.
            callback.onSuccess();
        }, callback::onFail);
    }

    private Contacts of(String myUid) {
        Contacts mine = contacts.get(myUid);
        // A user with no load yet gets a new empty holder that is not stored, so the getters
        // return empty lists or null.
        return mine == null ? new Contacts() : mine;
    }

    public synchronized List<SubsetEntity> getSubsets(String myUid) {
        return new ArrayList<>(of(myUid).subsets);
    }

    /** The friends in a subset; the default subset also takes the friends put in no subset. */
    public synchronized List<ContactEntity> getFriendsWithSubset(String myUid, String ugUuid, boolean isDefault) {
        List<ContactEntity> friends = new ArrayList<>();
        for (ContactEntity friend : of(myUid).friends) {
            // ugUuid must be non-null. Because && binds tighter, a friend matches when its subset
            // is ugUuid, or when isDefault is true and it has no subset.
            if (ugUuid.equals(friend.getUgUuid()) || isDefault && friend.getUgUuid() == null) {
                friends.add(friend);
            }
        }
        return friends;
    }

    public synchronized ContactEntity getFriend(String myUid, String friendUid) {
        for (ContactEntity friend : of(myUid).friends) {
            // The first match wins; null when the friend is not stored.
            if (friend.getFriendUserUID().equals(friendUid)) {
                return friend;
            }
        }
        return null;
    }

    public synchronized List<GroupEntity> getGroupPages(String myUid) {
        return new ArrayList<>(of(myUid).groups);
    }

    public synchronized GroupEntity getGroup(String myUid, String groupId) {
        for (GroupEntity group : of(myUid).groups) {
            if (group.getGroupId().equals(groupId)) {
                return group;
            }
        }
        return null;
    }
}
