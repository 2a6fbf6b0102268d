/*
 * Stand-in for PictureSelector's UiModeUtil, which the served PictureSelector v3.11.1 does not hold.
 * Only the member this module calls: whether the app shows in night (dark) mode.
 */
package com.luck.picture.lib.utils;

import android.content.Context;
import android.content.res.Configuration;

public class UiModeUtil {

    public static boolean isDarkMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
