/*
 * Fills the single listener slot of ImManager. It is called before the callback of each request.
 */
package unnamed;

import com.eldara.imsdk.db.greendao.GroupEntity;

/** Told whenever ImManager stores a newer copy of a group. */
public interface GroupEntityListener {
    void onGroupChanged(GroupEntity entity);
}
