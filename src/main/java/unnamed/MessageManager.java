package unnamed;

import com.eldara.imsdk.netty.model.MsgBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The messages of each chat that this device holds, oldest first: an in-memory store filled from the server. */
public class MessageManager {

    private static final MessageManager INSTANCE = new MessageManager();
    private final Map<String, List<MsgBean>> messages = new HashMap<>();

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    /** The last message of the chat with this peer, or null. */
    public synchronized MsgBean getMessage(String peerUid) {
        List<MsgBean> chat = messages.get(peerUid);
        return chat == null || chat.isEmpty() ? null : chat.get(chat.size() - 1);
    }

    synchronized void addMessage(String peerUid, MsgBean message) {
        List<MsgBean> chat = messages.get(peerUid);
        if (chat == null) {
            chat = new ArrayList<>();
            messages.put(peerUid, chat);
        }
        chat.add(message);
    }
}
