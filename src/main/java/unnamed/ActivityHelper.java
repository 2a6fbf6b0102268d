package unnamed;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.KeyboardUtils;

public class ActivityHelper {

    /** Whether the soft keyboard is showing over the activity. */
    public static boolean isAvailable(AppCompatActivity activity) {
        return KeyboardUtils.isSoftInputVisible(activity);
    }
}
