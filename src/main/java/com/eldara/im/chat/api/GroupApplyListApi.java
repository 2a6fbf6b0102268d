/*
 * Holds the parsed reply for a page of join requests: the records on this page and a total count.
 * Each RecordsBean is one request, as drawn by GroupApplyAdapter. The status and group name have
 * setters, so a row can be changed in place without a reload.
 */
package com.eldara.im.chat.api;

import java.util.List;

/** The reply shape of a page of group join requests (sent by GroupApplyListByUserIdApi). */
public class GroupApplyListApi {

    public static class Result {
        private List<RecordsBean> records;
        private int total;

        public List<RecordsBean> getRecords() {
            return records;
        }

        public int getTotal() {
            return total;
        }

        /** One request to join a group; beStatus 0 is pending, 1 agreed, 2 refused. */
        public static class RecordsBean {
            /**
             * Together with groupId, identifies the request when agreeing or refusing, as
             * GroupApplyVerifyApi.MemReq takes both.
             */
            private String memreqUuid;
            private String groupId;
            private String groupName;
            /**
             * The applicant; the adapter shows this user's nickname and avatar.
             */
            private String beInviteUserId;
            private String beInviteUserNickname;
            private String beInviteUserAvatar;
            private int beStatus;

            public String getMemreqUuid() {
                return memreqUuid;
            }

            public String getGroupId() {
                return groupId;
            }

            public String getGroupName() {
                return groupName;
            }

            public void setGroupName(String groupName) {
                this.groupName = groupName;
            }

            public String getBeInviteUserId() {
                return beInviteUserId;
            }

            public String getBeInviteUserNickname() {
                return beInviteUserNickname;
            }

            public String getBeInviteUserAvatar() {
                return beInviteUserAvatar;
            }

            public int getBeStatus() {
                return beStatus;
            }

            /**
             * Moving a row from 0 to 1 or 2 makes the adapter show the status text instead of the
             * buttons on its next bind.
             */
            public void setBeStatus(int beStatus) {
                this.beStatus = beStatus;
            }
        }
    }
}
