package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;
import com.eldara.base.http.api.UserInfoApi;
import com.eldara.base.racing.models.BootInfo;

/**
 * The signed-in user. Sign-in belongs to another module and is not rebuilt here: this stand-in
 * reads the user from the app's settings ("user_uid", "user_nickname"), where that module (or a
 * test) writes it, together with what it got from the server at sign-in: the boot info
 * ("boot_info", JSON) and the feature switches (text, "true" / "false").
 */
public class UserManager {

    public static final String SETTINGS = "settings";
    public static final String KEY_USER_UID = "user_uid";
    public static final String KEY_USER_NICKNAME = "user_nickname";
    public static final String KEY_BOOT_INFO = "boot_info";
    public static final String KEY_DELETE_HISTORY_SWITCH = "delete_history_switch";
    public static final String KEY_SHOW_MEMBER_COUNT = "show_member_count";
    public static final String KEY_MEMBER_LIST_SWITCH = "member_list_switch";

    private static final UserManager INSTANCE = new UserManager();

    public static UserManager getInstance() {
        return INSTANCE;
    }

    static SharedPreferences settings() {
        return Utils.getApp().getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    }

    public UserInfoApi.UserInfo getUserInfo() {
        SharedPreferences settings = settings();
        return new UserInfoApi.UserInfo(settings.getString(KEY_USER_UID, ""),
                settings.getString(KEY_USER_NICKNAME, ""));
    }

    public BootInfo getBootInfo() {
        return JsonUtils.getGson().fromJson(settings().getString(KEY_BOOT_INFO, null), BootInfo.class);
    }

    public String getDeleteHistorySwitch() {
        return settings().getString(KEY_DELETE_HISTORY_SWITCH, null);
    }

    public String getShowMemberCount() {
        return settings().getString(KEY_SHOW_MEMBER_COUNT, null);
    }

    public String getMemberListSwitch() {
        return settings().getString(KEY_MEMBER_LIST_SWITCH, null);
    }
}
