/*
 * Describes a user as the app shows them: id, nickname, avatar, and fields for role and head wear.
 */
package com.eldara.base.http.api;

public class UserInfoApi {

    public static class UserInfo {
        private final String userUid;
        private final String nickname;
        private final String avatar;
        private String roleName;
        private String roleNameEn;
        private String headWearUrl;

        /**
         * Fixes the three identity fields. The role names and headWearUrl have no setter here and
         * are read only through their getters.
         */
        public UserInfo(String userUid, String nickname, String avatar) {
            this.userUid = userUid;
            this.nickname = nickname;
            this.avatar = avatar;
        }

        public String getUserUid() {
            return userUid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getRoleName() {
            return roleName;
        }

        public String getRoleNameEn() {
            return roleNameEn;
        }

        public String getHeadWearUrl() {
            return headWearUrl;
        }
    }
}
