/*
 * Turns a notice into display text, returning the empty string for a null notice or null content.
 */
package unnamed;

import com.eldara.imsdk.db.greendao.GroupEntity.GroupNoticeDTO;

/** The text a group notice shows; no notice shows nothing. */
public class NoticeContentFormatter {

    public static CharSequence format(GroupNoticeDTO notice) {
        return notice == null || notice.getContent() == null ? "" : notice.getContent();
    }
}
