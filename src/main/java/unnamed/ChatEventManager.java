/*
 * Keeps one shared list of ChatMessageListener objects and calls each of them, in registration
 * order, when a sent message or a card recommendation is reported.
 */
package unnamed;

import com.eldara.imsdk.netty.model.MsgBean;

import java.util.ArrayList;
import java.util.List;

/** Hands the events of ChatMessageListener to every registered listener, on the main thread. */
public class ChatEventManager {

    private static final ChatEventManager INSTANCE = new ChatEventManager();
    private final List<ChatMessageListener> listeners = new ArrayList<>();

    public static ChatEventManager getInstance() {
        return INSTANCE;
    }

    public void register(ChatMessageListener listener) {
        // Duplicates are kept, so a listener registered twice hears each event twice; unregister
        // removes only one occurrence.
        listeners.add(listener);
    }

    public void unregister(ChatMessageListener listener) {
        listeners.remove(listener);
    }

    public void notifyMessage(MsgBean msg) {
        // Iterates over a copy, so a listener may unregister itself or others during the call
        // without a ConcurrentModificationException.
        for (ChatMessageListener listener : new ArrayList<>(listeners)) {
            listener.onMessageSent(msg);
        }
    }

    void notifyRecommendSent(MsgBean msg, int successCount) {
        for (ChatMessageListener listener : new ArrayList<>(listeners)) {
            listener.onRecommendSent(msg, successCount);
        }
    }
}
