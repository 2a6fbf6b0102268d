/*
 * Listener for the conversation list with no default methods, so every implementation must provide
 * all six; page numbers passed to onPageLoaded and onConversationsLoaded identify the loaded
 * batch.
 */
package unnamed;

import com.eldara.imsdk.db.greendao.ConversationEntity;

import java.util.List;

/** Reports the conversation list as ImManager loads it, and later changes to it. */
public interface ConversationCallback {
    void onStart();

    void onPageLoaded(int page, List<ConversationEntity> list);

    /** dataList holds every conversation; dataExtraList those with a person or a group (dialog types 0 and 1). */
    void onConversationsLoaded(int page, List<ConversationEntity> dataList, List<ConversationEntity> dataExtraList);

    void onConversationUpdated(ConversationEntity conversation);

    void onConversationsDeleted(List<ConversationEntity> conversations, boolean isAllClear, boolean isAllLeave);

    void onListChanged(List<ConversationEntity> conversations, List<ConversationEntity> dataList, boolean clearUnread,
                       boolean clearPin);
}
