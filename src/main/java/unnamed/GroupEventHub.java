/*
 * A singleton with one handler slot per event. The open chat sets the handlers, and ImManager
 * calls the package-private triggers after its server calls succeed. With no handler set, an event
 * is dropped without notice.
 */
package unnamed;

/** Hands group events to the open group chat: reload its messages, or drop some users' messages. */
public class GroupEventHub {

    public interface UsersAction {
        void accept(String[] uids);
    }

    private static final GroupEventHub INSTANCE = new GroupEventHub();
    /**
     * A later setter call replaces the earlier handler, and passing null unregisters it.
     */
    private Runnable onReloadMessages;
    private UsersAction onClearUserMessages;

    public static GroupEventHub getInstance() {
        return INSTANCE;
    }

    public void setOnReloadMessages(Runnable onReloadMessages) {
        this.onReloadMessages = onReloadMessages;
    }

    public void setOnClearUserMessages(UsersAction onClearUserMessages) {
        this.onClearUserMessages = onClearUserMessages;
    }

    void reloadMessages() {
        if (onReloadMessages != null) {
            onReloadMessages.run();
        }
    }

    void clearUserMessages(String[] uids) {
        if (onClearUserMessages != null) {
            onClearUserMessages.accept(uids);
        }
    }
}
