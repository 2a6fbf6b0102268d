/*
 * A single map holds every user's groups. Each key is the signed-in uid, a slash and the group id,
 * so a new user sees none of the last user's entries without the map being cleared.
 */
package unnamed;

import com.eldara.imsdk.db.greendao.GroupEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * The groups the signed-in user has loaded, by group id: an in-memory store filled from the server,
 * kept apart per user.
 */
public class GroupDbManager {

    private static final GroupDbManager INSTANCE = new GroupDbManager();
    private final Map<String, GroupEntity> groups = new HashMap<>();

    public static GroupDbManager getInstance() {
        return INSTANCE;
    }

    /**
     * Needs a signed-in user whenever it is called, because the uid is part of the key.
     */
    private static String key(String groupId) {
        return UserManager.getInstance().getUserInfo().getUserUid() + "/" + groupId;
    }

    public synchronized GroupEntity getGroup(String groupId) {
        return groups.get(key(groupId));
    }

    /**
     * Replaces any earlier entry for the same user and group.
     */
    public synchronized void insertGroup(GroupEntity group) {
        groups.put(key(group.getGroupId()), group);
    }

    /** Orders the group among the user's chats: a larger sort time comes first. */
    public synchronized void updateSortTime(String peerUid, long sortTime) {
        // peerUid is used as the group id. A group that is not loaded yet is ignored.
        GroupEntity group = groups.get(key(peerUid));
        if (group != null) {
            group.setSortTime(sortTime);
        }
    }
}
