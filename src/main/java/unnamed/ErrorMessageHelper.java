/*
 * Turns a failed request's code and message into one line of text for the user, such as the toast
 * CallManager shows.
 */
package unnamed;

import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.eldara.im.chat.R;

/** The text shown for a failed request: the server's message, or the code when it sent none. */
public class ErrorMessageHelper {

    private static final ErrorMessageHelper INSTANCE = new ErrorMessageHelper();

    public static ErrorMessageHelper getInstance() {
        return INSTANCE;
    }

    public String getErrorMessage(int code, String msg) {
        // A null or empty msg falls back to the error_code string formatted with the code; e.g.
        // code 500 fills in 500.
        return TextUtils.isEmpty(msg) ? Utils.getApp().getString(R.string.error_code, code) : msg;
    }
}
