/*
 * Lets callers of loadGroupInfo tell a first load, a role change and a plain refresh apart.
 * oldRole holds the role from the previously stored copy.
 */
package unnamed;

import com.eldara.imsdk.db.greendao.GroupEntity;

/**
 * Answers ImManager.loadGroupInfo: onGroupLoaded the first time a group is loaded, then
 * onRoleChanged when the user's role in it changed since the last load, else onGroupUpdated.
 */
public interface GroupEntityCallback {
    void onGroupLoaded(GroupEntity entity);

    void onRoleChanged(GroupEntity entity, int oldRole);

    void onGroupUpdated(GroupEntity entity);

    void onFail(int code, String msg);
}
