/*
 * onGroupError receives the group parsed from the reply, which is not stored. onGroupInfo runs
 * after the group has been stored.
 */
package unnamed;

import com.eldara.imsdk.db.greendao.GroupEntity;

/** Answers ImManager.getGroupInfo; onGroupError for a group that can't be used (-1 invalid, -2 deleted, -3 banned, -4 not in it). */
public interface GroupInfoCallback {
    void onGroupError(GroupEntity entity, int code);

    void onFail(int code, String msg);

    void onGroupInfo(GroupEntity entity);
}
