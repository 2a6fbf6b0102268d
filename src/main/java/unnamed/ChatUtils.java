/*
 * Static helpers that read MsgBean fields for display, build a file's download address, and fit a
 * name with a suffix into a TextView; none of them keeps state.
 */
package unnamed;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.eldara.imsdk.netty.model.MsgBean;
import com.google.gson.JsonObject;

/** Helpers for showing chat messages. */
public class ChatUtils {

    /** (sent by the signed-in user, the uid of the person the message is about): a card's friend when cardFirst, else the sender. */
    public static Pair<Boolean, String> getSenderInfo(MsgBean message, boolean cardFirst) {
        // A card's content must be JSON with a string recommendId; if that key is missing,
        // JsonObject.get returns null and getAsString throws a NullPointerException.
        if (cardFirst && message.getMessageType() == MsgBean.TYPE_CARD) {
            return new Pair<>(message.isMeSend(), GsonUtils.getGson().fromJson(message.getContent(), JsonObject.class)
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
        // The two parts are joined as they are, with no slash added or removed, so they must
        // already fit together.
        return HttpHelper.serverUrl() + filePath;
    }

    /**
     * Shows name + suffix in at most maxLines lines, cutting the middle of the name when it is too long. Lines
     * break between words, so the room starts at width x maxLines and shrinks until the text fits its lines.
     */
    @SuppressWarnings("deprecation")
    public static void setMiddleEllipsisText(TextView view, String name, String suffix, int maxLines) {
        float width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        // Before layout the width is 0, so the text stays unset; call again once the view has been
        // measured.
        if (width <= 0) {
            return;
        }
        TextPaint paint = view.getPaint();
        // Each pass takes an eighth of a line off the room; e.g. width 800, maxLines 2 and a
        // suffix 100 wide give rooms of 1500, 1400, 1300 and so on.
        for (float room = width * maxLines - paint.measureText(suffix); ; room -= width / 8) {
            String text = TextUtils.ellipsize(name, paint, room, TextUtils.TruncateAt.MIDDLE) + suffix;
            // The floor on room ends the loop: once room is at most an eighth of a line, the text
            // is set even if it still needs more lines than maxLines.
            if (room <= width / 8 || new StaticLayout(text, paint, (int) width, Layout.Alignment.ALIGN_NORMAL, 1, 0, true)
                    .getLineCount() <= maxLines) {
                view.setText(text);
                return;
            }
        }
    }
}
