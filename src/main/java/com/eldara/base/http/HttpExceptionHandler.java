/*
 * Turns a failed request's exception into a toast for the user.
 */
package com.eldara.base.http;

import unnamed.ErrorMessageHelper;
import unnamed.HttpHelper;
import unnamed.ToastUtil;

public class HttpExceptionHandler {

    /**
     * This overload always shows the toast.
     */
    public static void resolveException(Exception e) {
        resolveException(e, true);
    }

    /** Tells the user (when showToast) why a request failed: the server's error text, or the transport's. */
    public static void resolveException(Exception e, boolean showToast) {
        if (!showToast) {
            return;
        }
        if (e instanceof HttpHelper.ResultException) {
            HttpHelper.ResultException result = (HttpHelper.ResultException) e;
            // Server errors pass their code and message through ErrorMessageHelper to get the text
            // that is shown.
            ToastUtil.showToast(ErrorMessageHelper.getInstance().getErrorMessage(result.code, result.getMessage()));
        } else {
            // String.valueOf turns a null message into the text "null" instead of throwing.
            ToastUtil.showToast(String.valueOf(e.getMessage()));
        }
    }
}
