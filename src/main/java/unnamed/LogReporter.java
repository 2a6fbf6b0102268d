/*
 * Posts a tag and a message through HttpHelper, and both callbacks ignore the outcome, so the
 * caller never hears of success or failure.
 */
package unnamed;

/** Sends error reports to the server's log. */
public class LogReporter {

    private static final LogReporter INSTANCE = new LogReporter();

    public static LogReporter getInstance() {
        return INSTANCE;
    }

    public void report(String tag, String message) {
        HttpHelper.post("reportLog", ImManager.params("tag", tag, "message", message), Object.class,
                data -> { }, (code, msg) -> { });
    }
}
