/*
 * Defines only the callback type; onCleared receives false when clearing did not succeed.
 */
package unnamed;

/** Clearing a chat's history (ImManager.clearHistory) reports through its Callback. */
public class ChatHistoryManager {

    public interface Callback {
        void onCleared(boolean success);
    }
}
