/*
 * Receives a group's notice, or a failure code and message.
 */
package unnamed;

import com.eldara.imsdk.db.greendao.GroupEntity;

public interface NoticeCallback {
    void onResult(GroupEntity.GroupNoticeDTO noticeDTO);

    void onFail(int code, String msg);
}
