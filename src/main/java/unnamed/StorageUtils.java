/*
 * Compares the free bytes of the file system that holds the app's files directory with the
 * requested size.
 */
package unnamed;

import android.os.StatFs;

import com.blankj.utilcode.util.Utils;

public class StorageUtils {

    /** Whether the app's file storage has this many bytes free. */
    public static boolean hasAvailableSpace(long bytes) {
        return new StatFs(Utils.getApp().getFilesDir().getPath()).getAvailableBytes() >= bytes;
    }
}
