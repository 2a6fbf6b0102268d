/*
 * One shared instance hands out the current ChatInfoListener. Callers fetch it with
 * getChatInfoListener and invoke it themselves, so a listener set later reaches only the calls
 * made after it is set.
 */
package unnamed;

/** What this chat module tells the rest of the app; the app may put its own listener in. */
public class ChatModuleProvider {

    /** A chat's information changed: chatType 1 one-to-one, 2 group; extra is the member count text, or "0". */
    public interface ChatInfoListener {
        void onChatInfoChanged(int chatType, boolean isRefresh, String chatId, String extra);
    }

    private static final ChatModuleProvider INSTANCE = new ChatModuleProvider();
    /** By default the change goes out on the LiveEventBus channel "chatInfoChanged" as its chat id. */
    private ChatInfoListener chatInfoListener = (chatType, isRefresh, chatId, extra) ->
            LiveEventBus.getInstance().getChannel("chatInfoChanged").setValue(chatId);

    public static ChatModuleProvider getInstance() {
        return INSTANCE;
    }

    public ChatInfoListener getChatInfoListener() {
        return chatInfoListener;
    }

    /**
     * Replacing the default means the chatInfoChanged channel hears nothing unless the new
     * listener posts there itself.
     */
    public void setChatInfoListener(ChatInfoListener listener) {
        chatInfoListener = listener;
    }
}
