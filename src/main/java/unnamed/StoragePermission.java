/*
 * Requests read and write external storage together and forwards only the granted list. A denial,
 * even a permanent one, reaches no callback, so the caller gets no answer in that case.
 */
package unnamed;

import android.Manifest;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.PermissionUtils;

import java.util.List;

/** Asks for the storage permissions a download needs; the callback hears only when they are granted. */
public class StoragePermission {

    public interface Callback {
        void onGranted(@NonNull List<String> permissions);
    }

    public static void request(Callback callback) {
        PermissionUtils.permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> granted) {
                        callback.onGranted(granted);
                    }

                    @Override
                    public void onDenied(@NonNull List<String> deniedForever, @NonNull List<String> denied) {
                    }
                }).request();
    }
}
