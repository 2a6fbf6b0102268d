/*
 * Reads the signed-in user, the boot info and the feature switches from the settings file on every
 * call, so values written there take effect at once. Send times and sort times live only in memory
 * and are lost when the process ends. Each chat's can-message time is persisted under a per-chat
 * key.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.Utils;
import com.eldara.base.http.api.UserInfoApi;
import com.eldara.base.racing.models.BootInfo;
import com.eldara.imsdk.db.greendao.GroupEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user. Sign-in belongs to another module and is not rebuilt here: this stand-in
 * reads the user from the app's settings ("user_uid", "user_nickname"), where that module (or a
 * test) writes it, together with what it got from the server at sign-in: the boot info
 * ("boot_info", JSON) and the feature switches (text, "true" / "false"). The user's avatar is "user_avatar";
 * role names and head wear are not known to this stand-in.
 */
public class UserManager {

    public static final String SETTINGS = "settings";
    public static final String KEY_USER_UID = "user_uid";
    public static final String KEY_USER_NICKNAME = "user_nickname";
    public static final String KEY_BOOT_INFO = "boot_info";
    public static final String KEY_DELETE_HISTORY_SWITCH = "delete_history_switch";
    public static final String KEY_SHOW_MEMBER_COUNT = "show_member_count";
    public static final String KEY_MEMBER_LIST_SWITCH = "member_list_switch";
    public static final String KEY_FILE_SWITCH = "file_switch";
    public static final String KEY_UP_FILE_SWITCH = "up_file_switch";
    public static final String KEY_ALLOW_VIEW_MEMBER_DETAIL = "allow_view_member_detail";
    public static final String KEY_USER_AVATAR = "user_avatar";
    public static final String KEY_IMAGE_SWITCH = "image_switch";

    private static final UserManager INSTANCE = new UserManager();
    private final Map<String, Long> lastSendTimes = new HashMap<>();
    private final Map<String, Long> sortTimes = new HashMap<>();

    public static UserManager getInstance() {
        return INSTANCE;
    }

    /**
     * Fetches the private settings file through the application, so no caller needs a context.
     */
    static SharedPreferences settings() {
        return Utils.getApp().getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    }

    public UserInfoApi.UserInfo getUserInfo() {
        SharedPreferences settings = settings();
        // Missing keys read as empty strings, never null.
        return new UserInfoApi.UserInfo(settings.getString(KEY_USER_UID, ""),
                settings.getString(KEY_USER_NICKNAME, ""), settings.getString(KEY_USER_AVATAR, ""));
    }

    public BootInfo getBootInfo() {
        // With no boot info saved, Gson receives a null string and returns null, so callers must
        // handle null.
        return GsonUtils.getGson().fromJson(settings().getString(KEY_BOOT_INFO, null), BootInfo.class);
    }

    public String getDeleteHistorySwitch() {
        // Each switch getter returns the raw stored text, or null when the switch was never
        // written.
        return settings().getString(KEY_DELETE_HISTORY_SWITCH, null);
    }

    public String getShowMemberCount() {
        return settings().getString(KEY_SHOW_MEMBER_COUNT, null);
    }

    public String getMemberListSwitch() {
        return settings().getString(KEY_MEMBER_LIST_SWITCH, null);
    }

    public String getFileSwitch() {
        return settings().getString(KEY_FILE_SWITCH, null);
    }

    public String getImageSwitch() {
        return settings().getString(KEY_IMAGE_SWITCH, null);
    }

    /** True when the user may send to the chat now: its group's send interval has passed since the last send. */
    public synchronized boolean checkSendInterval(String chatId) {
        // An unknown group, or a chat with no recorded send, always passes.
        GroupEntity group = GroupDbManager.getInstance().getGroup(chatId);
        Long last = lastSendTimes.get(chatId);
        // The interval is in seconds. For example, with 5 s and a last send 4000 ms ago, 4000 <
        // 5000 gives false; at 5000 ms it passes.
        return group == null || last == null || System.currentTimeMillis() - last >= group.getSendInterval() * 1000L;
    }

    public synchronized void setLastSendTime(String chatId, long time) {
        // Kept in memory only. The caller supplies the time, which checkSendInterval compares with
        // the device clock.
        lastSendTimes.put(chatId, time);
    }

    /** Orders a one-to-one chat among the user's chats: a larger sort time comes first. */
    public synchronized void updateSortTime(String peerUid, long sortTime) {
        sortTimes.put(peerUid, sortTime);
    }

    public String getAllowViewMemberDetail() {
        return settings().getString(KEY_ALLOW_VIEW_MEMBER_DETAIL, null);
    }

    public String getUpFileSwitch() {
        return settings().getString(KEY_UP_FILE_SWITCH, null);
    }

    /** The time before which the user may not send in the chat, as last applied (0: none). */
    public long getCanMsgTime(String chatId) {
        // The key is can_msg_time_ followed by the chat id, and an unset key reads as 0.
        return settings().getLong("can_msg_time_" + chatId, 0);
    }

    public void setCanMsgTime(String chatId, long canMsgTime) {
        // apply writes to disk in the background, but the in-memory settings reflect the new value
        // at once.
        settings().edit().putLong("can_msg_time_" + chatId, canMsgTime).apply();
    }
}
