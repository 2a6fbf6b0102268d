/*
 * Keeps one shared flag for whether this user has joined a call, set only by the joinCall
 * request's success callback.
 */
package unnamed;

/**
 * Group calls. Media are not rebuilt here (the call service is another program): joining records
 * the user as a participant on the server, and the user counts as in a call from then on.
 */
public class CallManager {

    private static final CallManager INSTANCE = new CallManager();
    /**
     * Volatile, so a read on any thread sees the write made in the request callback; nothing in
     * this class sets it back to false.
     */
    private volatile boolean inCall;

    public static CallManager getInstance() {
        return INSTANCE;
    }

    public void joinCall(boolean isVideo, String chatId, String callId) {
        // On failure the flag stays as it was, and the user sees the server's message, or the
        // error code, as a toast.
        HttpHelper.post("joinCall", ImManager.params("chatId", chatId, "callId", callId, "isVideo", isVideo), Object.class,
                data -> inCall = true, (code, msg) -> ToastUtil.showToast(ErrorMessageHelper.getInstance().getErrorMessage(code, msg)));
    }

    public boolean isInCall() {
        return inCall;
    }
}
