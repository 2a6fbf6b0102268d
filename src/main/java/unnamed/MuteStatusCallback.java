/*
 * Receives the mute state of a group and of the user, or a failure.
 */
package unnamed;

public interface MuteStatusCallback {
    /** muteEndTime: when the user's own mute ends (ms, -1 forever); serverNow: the server's clock. */
    void onResult(boolean allMuted, boolean groupMuted, long serverNow, long muteEndTime);

    void onFail(int code, String msg);
}
