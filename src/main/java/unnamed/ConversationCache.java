/*
 * Keeps one shared map from chat id to last send time, with writes made under the instance lock.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/** When the user last sent in each chat (the conversation list sorts by it). */
public class ConversationCache {

    private static final ConversationCache INSTANCE = new ConversationCache();
    private final Map<String, Long> localSendTimes = new HashMap<>();

    public static ConversationCache getInstance() {
        return INSTANCE;
    }

    public synchronized void updateLocalSendTime(String chatId, long time) {
        // A later call always replaces the stored time, even when its time is smaller.
        localSendTimes.put(chatId, time);
    }
}
