/*
 * Receives the answer of ImManager.getGroupCallStatus. isBizGroupCall repeats the bizCall flag
 * that chose the event's class.
 */
package unnamed;

import com.eldara.imsdk.netty.model.call.ICallEvent;

public interface GroupCallCallback {
    /** event is null when the group has no call. */
    void onResult(boolean isBizGroupCall, ICallEvent event);

    void onFail(int code, String msg);
}
