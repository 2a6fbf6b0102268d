/*
 * Builds an explicit intent for a screen known only by its class name, using the application as
 * the package context.
 */
package unnamed;

import android.content.Intent;

import com.blankj.utilcode.util.Utils;

/** Intents for screens of other modules of the app, which this module knows only by class name. */
public class IntentFactory {

    public static Intent create(String className) {
        return new Intent().setClassName(Utils.getApp(), className);
    }
}
