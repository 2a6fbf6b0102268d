package unnamed;

import com.eldara.imsdk.netty.model.MsgBean;

/** Hears of messages this user sends from a screen that is not their chat. */
public interface ChatMessageListener {

    /** A friend's card went out to successCount chats. */
    void onRecommendSent(MsgBean msg, int successCount);

    /** A message went out. */
    default void onMessageSent(MsgBean msg) {
    }
}
