package com.eldara.base.racing.models;

/** What the server tells the app at start-up. */
public class BootInfo {

    private ConfigInfo configInfo;

    public ConfigInfo getConfigInfo() {
        return configInfo;
    }

    public static class ConfigInfo {
        /** 1: only a group's admins see its member count. */
        private int onlyAllowAdminViewGroupPersonCount;
        /** Which file storage the app uploads to. */
        private String oss_config_type;

        public int getOnlyAllowAdminViewGroupPersonCount() {
            return onlyAllowAdminViewGroupPersonCount;
        }

        public String getOss_config_type() {
            return oss_config_type;
        }
    }
}
