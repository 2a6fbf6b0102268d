/*
 * Builds a call payload from the video flag and the chat's name and avatar, wraps it as a
 * call-type message for the chat, and hands it to ImManager to send.
 */
package unnamed;

import com.eldara.imsdk.netty.model.MsgBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts a one-to-one call. Calls (media) are not rebuilt here: the stand-in sends the call
 * invitation as a call message to the chat, which the peer sees.
 */
public class MessageSender {

    private static final MessageSender INSTANCE = new MessageSender();

    public static MessageSender getInstance() {
        return INSTANCE;
    }

    public void send(String chatId, String chatName, String chatAvatar, boolean isVideo) {
        Map<String, Object> call = new HashMap<>();
        call.put("isVideo", isVideo);
        call.put("name", chatName);
        call.put("avatar", chatAvatar);
        ImManager.getInstance().sendMessage(MsgBean.obtain(chatId, 0, MsgBean.TYPE_CALL, call));
    }
}
