/*
 * Carries one agree-or-refuse decision for a batch of requests: a single status, the deciding
 * user, and one MemReq per request pairing its group with its memreqUuid. The setters return this
 * so the calls chain. Result holds one entry of the reply.
 */
package com.eldara.im.chat.api;

import java.util.List;

/**
 * Agrees to (verfiyStatus true) or refuses join requests. The reply lists, per request, an object
 * holding "beStatus" and the request's memreqUuid as a key whose value says whether it was handled.
 */
public class GroupApplyVerifyApi {

    /**
     * One status covers every request in memreqParams alike: true agrees, false refuses.
     */
    private boolean verfiyStatus;
    private String verfiyUserId;
    private List<MemReq> memreqParams;

    public GroupApplyVerifyApi setVerfiyStatus(boolean verfiyStatus) {
        this.verfiyStatus = verfiyStatus;
        return this;
    }

    public GroupApplyVerifyApi setVerfiyUserId(String verfiyUserId) {
        this.verfiyUserId = verfiyUserId;
        return this;
    }

    public GroupApplyVerifyApi setMemreqParams(List<MemReq> memreqParams) {
        this.memreqParams = memreqParams;
        return this;
    }

    /**
     * Names a request by both its group and its memreqUuid, matching the fields of RecordsBean.
     */
    public static class MemReq {
        private final String groupId;
        private final String memreqUuid;

        public MemReq(String groupId, String memreqUuid) {
            this.groupId = groupId;
            this.memreqUuid = memreqUuid;
        }
    }

    public static class Result {
        /**
         * Held as text here, unlike the int status on RecordsBean.
         */
        private String beStatus;
        private String memreqUuid;
        /**
         * Whether this request was handled.
         */
        private boolean result;

        public String getBeStatus() {
            return beStatus;
        }

        public void setBeStatus(String beStatus) {
            this.beStatus = beStatus;
        }

        public String getMemreqUuid() {
            return memreqUuid;
        }

        public void setMemreqUuid(String memreqUuid) {
            this.memreqUuid = memreqUuid;
        }

        public boolean isResult() {
            return result;
        }

        public void setResult(boolean result) {
            this.result = result;
        }
    }
}
