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

        public int getOnlyAllowAdminViewGroupPersonCount() {
            return onlyAllowAdminViewGroupPersonCount;
        }
    }
}
