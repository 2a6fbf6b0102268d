/*
 * Result of an operation that returns no data: success, or a failure code and message.
 */
package unnamed;

public interface MessageCallback {
    void onSuccess();

    void onFail(int code, String msg);
}
