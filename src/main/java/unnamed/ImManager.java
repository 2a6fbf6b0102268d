package unnamed;

import com.eldara.imsdk.db.greendao.GroupEntity;
import com.eldara.imsdk.netty.model.GroupMember;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The IM calls of this module, each sent to the server (HttpHelper.post) and answered on the main thread. */
public class ImManager {

    private static final ImManager INSTANCE = new ImManager();

    public static ImManager getInstance() {
        return INSTANCE;
    }

    private static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    public void getGroupAdmins(String chatId, GroupMemberCallback callback) {
        HttpHelper.<List<GroupMember>>post("getGroupAdmins", params("chatId", chatId),
                new TypeToken<List<GroupMember>>() { }.getType(), callback::onSuccess, callback::onFail);
    }

    /** isAdd true makes the uids admins of the group, false takes the admin role from them. */
    public void setGroupAdmins(String chatId, ArrayList<String> uids, boolean isAdd, MessageCallback callback) {
        HttpHelper.post("setGroupAdmins", params("chatId", chatId, "uids", uids, "isAdd", isAdd),
                Object.class, data -> callback.onSuccess(), callback::onFail);
    }

    public void getGroupNotice(String chatId, String noticeId, NoticeCallback callback) {
        HttpHelper.<GroupEntity.GroupNoticeDTO>post("getGroupNotice", params("chatId", chatId, "noticeId", noticeId),
                GroupEntity.GroupNoticeDTO.class, callback::onResult, callback::onFail);
    }

    public void deleteGroupNotice(String chatId, String noticeId, MessageCallback callback) {
        HttpHelper.post("deleteGroupNotice", params("chatId", chatId, "noticeId", noticeId),
                Object.class, data -> callback.onSuccess(), callback::onFail);
    }
}
