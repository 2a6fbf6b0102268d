/*
 * Shows short toasts from text or from a string resource, using the application context so no
 * activity is needed.
 */
package unnamed;

import android.widget.Toast;

import androidx.annotation.StringRes;

import com.blankj.utilcode.util.Utils;

public class ToastUtil {

    public static void showToast(CharSequence text) {
        Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(@StringRes int resId) {
        Toast.makeText(Utils.getApp(), resId, Toast.LENGTH_SHORT).show();
    }
}
