/*
 * Shared store of ConversationEntity objects keyed by peer uid. Every access is made under the
 * instance lock, so readers and writers on different threads see a consistent map.
 */
package unnamed;

import com.eldara.imsdk.db.greendao.ConversationEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's conversations by peer id: an in-memory store filled from the server
 * (ImManager.loadConversations), in the server's order.
 */
public class ConversationManager {

    private static final ConversationManager INSTANCE = new ConversationManager();
    /**
     * A LinkedHashMap keeps insertion order; putting an existing key again replaces the value but
     * keeps its original position.
     */
    private final Map<String, ConversationEntity> conversations = new LinkedHashMap<>();

    public static ConversationManager getInstance() {
        return INSTANCE;
    }

    public synchronized ConversationEntity getConversation(String chatId) {
        return conversations.get(chatId);
    }

    /** The conversations of the signed-in user, whose uid this is. */
    public synchronized List<ConversationEntity> getConversations(String userUid) {
        // Returns a snapshot copy, so callers may change the list without touching the store.
        return new ArrayList<>(conversations.values());
    }

    synchronized void putConversation(ConversationEntity conversation) {
        // Keyed by getPeerUid, so a second entity for the same peer replaces the first.
        conversations.put(conversation.getPeerUid(), conversation);
    }

    synchronized void removeConversation(String chatId) {
        conversations.remove(chatId);
    }
}
