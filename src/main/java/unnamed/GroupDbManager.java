package unnamed;

import com.eldara.imsdk.db.greendao.GroupEntity;

import java.util.HashMap;
import java.util.Map;

/** The groups this user has loaded, by group id: an in-memory store filled from the server. */
public class GroupDbManager {

    private static final GroupDbManager INSTANCE = new GroupDbManager();
    private final Map<String, GroupEntity> groups = new HashMap<>();

    public static GroupDbManager getInstance() {
        return INSTANCE;
    }

    public synchronized GroupEntity getGroup(String groupId) {
        return groups.get(groupId);
    }

    public synchronized void insertGroup(GroupEntity group) {
        groups.put(group.getGroupId(), group);
    }
}
