/*
 * Keeps message lists and group members keyed by chat id, all guarded by the instance lock.
 * addMessage keeps each list ordered by local send time. Lookups by fp serve both replacement and
 * card updates.
 */
package unnamed;

import com.eldara.imsdk.netty.model.GroupMember;
import com.eldara.imsdk.netty.model.MsgBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The messages of each chat that this device holds, oldest first: an in-memory store filled from the server. */
public class MessageManager {

    private static final MessageManager INSTANCE = new MessageManager();
    private final Map<String, List<MsgBean>> messages = new HashMap<>();
    private final Map<String, List<GroupMember>> members = new HashMap<>();

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    /** A member of the group as last loaded, or null. */
    public synchronized GroupMember getGroupMember(String chatId, String uid) {
        // A group with no loaded members has no list, so the empty default makes the search return
        // null.
        for (GroupMember member : members.getOrDefault(chatId, new ArrayList<>())) {
            if (member.getUserUid().equals(uid)) {
                return member;
            }
        }
        return null;
    }

    synchronized void setGroupMembers(String chatId, List<GroupMember> list) {
        members.put(chatId, list);
    }

    /** The last message of the chat with this peer, or null. */
    public synchronized MsgBean getMessage(String peerUid) {
        // Reads the map directly, so asking about an unknown peer adds no empty chat.
        List<MsgBean> chat = messages.get(peerUid);
        return chat == null || chat.isEmpty() ? null : chat.get(chat.size() - 1);
    }

    /** The message with this fp in the chat, or null. */
    public synchronized MsgBean getMessage(String chatId, String fp) {
        // Goes through chat, which stores an empty list for an unknown chat id as a side effect.
        for (MsgBean message : chat(chatId)) {
            if (message.getFp().equals(fp)) {
                return message;
            }
        }
        return null;
    }

    /** Records that a card message went out to successCount chats. */
    public synchronized void updateRecommendState(String targetId, String fp, int successCount) {
        MsgBean card = getMessage(targetId, fp);
        // A card that is no longer held here is skipped without notice.
        if (card != null) {
            card.setRecommendSuccessCount(successCount);
        }
    }

    private List<MsgBean> chat(String chatId) {
        List<MsgBean> chat = messages.get(chatId);
        if (chat == null) {
            chat = new ArrayList<>();
            messages.put(chatId, chat);
        }
        return chat;
    }

    synchronized void removeMessage(String chatId, MsgBean message) {
        chat(chatId).remove(message);
    }

    /** Adds a message to its chat, in time order; one already held (same fp) is replaced. */
    synchronized void addMessage(String chatId, MsgBean message) {
        List<MsgBean> chat = chat(chatId);
        MsgBean held = getMessage(chatId, message.getFp());
        if (held != null) {
            // The new copy replaces the old one in place, so it keeps its position even when its
            // send time differs.
            chat.set(chat.indexOf(held), message);
            return;
        }
        // Scans back from the end. For example, with times 10, 20, 30 a new 25 stops at index 2,
        // giving 10, 20, 25, 30.
        int at = chat.size();
        // Strict greater-than puts a message with an equal time after the ones already held.
        while (at > 0 && chat.get(at - 1).getLocalSendTime() > message.getLocalSendTime()) {
            at--;
        }
        chat.add(at, message);
    }
}
