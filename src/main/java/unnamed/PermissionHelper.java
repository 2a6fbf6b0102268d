/*
 * Requests the record-audio permission through utilcode's PermissionUtils and passes the whole
 * grant or denial result to the caller's callback.
 */
package unnamed;

import android.Manifest;

import com.blankj.utilcode.util.PermissionUtils;

/** Asks for the microphone, which voice messages need. */
public class PermissionHelper {

    /** onDenied(deniedForever, denied), onGranted(granted), as utilcode's FullCallback. */
    public interface PermissionCallback extends PermissionUtils.FullCallback {
    }

    public static void request(PermissionCallback callback) {
        PermissionUtils.permission(Manifest.permission.RECORD_AUDIO).callback(callback).request();
    }
}
