/*
 * Reports the outcome of ImManager.forwardBatch and forwardSingle once, on the main thread.
 */
package unnamed;

import com.eldara.base.http.HttpData;

/** data is null when the server was not reached, else its reply (code and msg on failure). */
public interface ForwardResultCallback {
    void onResult(boolean success, HttpData data);
}
