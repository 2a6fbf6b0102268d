/*
 * Carries the start-up configuration as one ConfigInfo. Its int flags and String switches,
 * described on each field, turn features on and pick modes.
 */
package com.eldara.base.racing.models;

/** What the server tells the app at start-up. */
public class BootInfo {

    private ConfigInfo configInfo;

    public ConfigInfo getConfigInfo() {
        return configInfo;
    }

    /**
     * Has getters only, so its values stay as they were filled.
     */
    public static class ConfigInfo {
        /** 1: only a group's admins see its member count. */
        private int onlyAllowAdminViewGroupPersonCount;
        /** "0": group calls are classic ones, else business calls. */
        private String video_source_config;
        /** 1: audio and video calls are on. */
        private int enableAudioAndVideoCalls;
        /** 1: a group's owner and admins may recall any member's message. */
        private int groupMangerMessageRecallTime;
        /** Which file storage the app uploads to. */
        private String oss_config_type;

        public int getOnlyAllowAdminViewGroupPersonCount() {
            return onlyAllowAdminViewGroupPersonCount;
        }

        public String getVideo_source_config() {
            return video_source_config;
        }

        public int getEnableAudioAndVideoCalls() {
            return enableAudioAndVideoCalls;
        }

        public int getGroupMangerMessageRecallTime() {
            return groupMangerMessageRecallTime;
        }

        public String getOss_config_type() {
            return oss_config_type;
        }
    }
}
