/*
 * Posts the changed conversation on the updateConversation channel, where any observer of that
 * channel receives it.
 */
package unnamed;

import com.eldara.imsdk.db.greendao.ConversationEntity;

public class ConversationUtils {

    /** Tells the conversation list (another screen of the app) that this conversation changed. */
    public static void notifyUpdated(ConversationEntity conversation) {
        LiveEventBus.getInstance().getChannel("updateConversation").setValue(conversation);
    }
}
