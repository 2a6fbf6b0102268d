package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;
import com.eldara.base.http.api.UserInfoApi;

/**
 * The signed-in user. Sign-in belongs to another module and is not rebuilt here: this stand-in
 * reads the user from the app's settings ("user_uid", "user_nickname"), where that module (or a
 * test) writes it.
 */
public class UserManager {

    public static final String SETTINGS = "settings";
    public static final String KEY_USER_UID = "user_uid";
    public static final String KEY_USER_NICKNAME = "user_nickname";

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
}
