package unnamed;

import android.text.TextUtils;
import android.util.Pair;
import android.widget.TextView;

import com.eldara.imsdk.netty.model.MsgBean;
import com.google.gson.JsonObject;

/** Helpers for showing chat messages. */
public class ChatUtils {

    /** (sent by the signed-in user, the uid of the person the message is about): a card's friend when cardFirst, else the sender. */
    public static Pair<Boolean, String> getSenderInfo(MsgBean message, boolean cardFirst) {
        if (cardFirst && message.getMessageType() == MsgBean.TYPE_CARD) {
            return new Pair<>(message.isMeSend(), JsonUtils.getGson().fromJson(message.getContent(), JsonObject.class)
                    .get("recommendId").getAsString());
        }
        return new Pair<>(message.isMeSend(), message.getFromRealUid());
    }

    /** A file message's name and size in bytes. */
    public static Pair<String, Long> getFileInfo(MsgBean message) {
        return new Pair<>(message.getFileName(), message.getFileSize());
    }

    /** Where the server serves a file that a message carries (filePath is relative to the server). */
    public static String getDownloadUrl(String filePath) {
        return HttpHelper.serverUrl() + filePath;
    }

    /** Shows name + suffix in at most maxLines lines, cutting the middle of the name when it is too long. */
    public static void setMiddleEllipsisText(TextView view, String name, String suffix, int maxLines) {
        float width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        if (width <= 0) {
            return;
        }
        float room = width * maxLines - view.getPaint().measureText(suffix);
        view.setText(TextUtils.ellipsize(name, view.getPaint(), room, TextUtils.TruncateAt.MIDDLE) + suffix);
    }
}
