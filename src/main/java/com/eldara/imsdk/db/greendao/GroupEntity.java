package com.eldara.imsdk.db.greendao;

/** A group as the app stores it. */
public class GroupEntity {

    /** One notice of a group; createTime is in milliseconds, topStatus 1 means pinned. */
    public static class GroupNoticeDTO {
        private String noticeId;
        private String content;
        private String noticeCreateNickName;
        private String userHeader;
        private long createTime;
        private int topStatus;

        public String getNoticeId() {
            return noticeId;
        }

        public String getContent() {
            return content;
        }

        public String getNoticeCreateNickName() {
            return noticeCreateNickName;
        }

        public String getUserHeader() {
            return userHeader;
        }

        public long getCreateTime() {
            return createTime;
        }

        public int getTopStatus() {
            return topStatus;
        }
    }
}
