package com.eldara.imsdk.contact.db;

import com.eldara.imsdk.contact.model.GroupEntity;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.HttpHelper;
import unnamed.MessageCallback;

/**
 * The user's contacts, kept per signed-in user: an in-memory store that the contacts part of the app
 * fills from the server with load().
 */
public class ContactDaoManager {

    private static final ContactDaoManager INSTANCE = new ContactDaoManager();
    private final Map<String, Map<String, GroupEntity>> groups = new HashMap<>();

    public static ContactDaoManager getInstance() {
        return INSTANCE;
    }

    public void load(String myUid, MessageCallback callback) {
        HttpHelper.<List<GroupEntity>>post("getContactGroups", null, new TypeToken<List<GroupEntity>>() { }.getType(),
                list -> {
                    Map<String, GroupEntity> byId = new HashMap<>();
                    for (GroupEntity group : list) {
                        byId.put(group.getGroupId(), group);
                    }
                    synchronized (this) {
                        groups.put(myUid, byId);
                    }
                    callback.onSuccess();
                }, callback::onFail);
    }

    public synchronized GroupEntity getGroup(String myUid, String groupId) {
        Map<String, GroupEntity> mine = groups.get(myUid);
        return mine == null ? null : mine.get(groupId);
    }
}
