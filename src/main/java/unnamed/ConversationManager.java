package unnamed;

import com.eldara.imsdk.db.greendao.ConversationEntity;

import java.util.HashMap;
import java.util.Map;

/** The signed-in user's conversations by peer id: an in-memory store filled from the server. */
public class ConversationManager {

    private static final ConversationManager INSTANCE = new ConversationManager();
    private final Map<String, ConversationEntity> conversations = new HashMap<>();

    public static ConversationManager getInstance() {
        return INSTANCE;
    }

    public synchronized ConversationEntity getConversation(String chatId) {
        return conversations.get(chatId);
    }

    synchronized void putConversation(ConversationEntity conversation) {
        conversations.put(conversation.getPeerUid(), conversation);
    }

    synchronized void removeConversation(String chatId) {
        conversations.remove(chatId);
    }
}
