package com.eldara.base.http.api;

public class UserInfoApi {

    public static class UserInfo {
        private final String userUid;
        private final String nickname;

        public UserInfo(String userUid, String nickname) {
            this.userUid = userUid;
            this.nickname = nickname;
        }

        public String getUserUid() {
            return userUid;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
