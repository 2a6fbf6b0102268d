/*
 * Receives the server's answer to a forward pre-check, or a failure code and message.
 */
package unnamed;

import com.eldara.imsdk.http.api.MessageForwardPreCheckApi;

import java.util.List;

public interface PreCheckCallback {
    void onFail(int errorCode, String msg);

    /** The targets the server refuses (a list the receiver may add to); empty when it refuses none. */
    void onSuccess(List<MessageForwardPreCheckApi.Response> result);
}
