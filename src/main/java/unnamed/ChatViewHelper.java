/*
 * Fits a name and a count into a title's width once, using the width the view has at the time of
 * the call.
 */
package unnamed;

import android.text.TextUtils;
import android.widget.TextView;

public class ChatViewHelper {

    /** Shows name + count in the title's width (its maximum, if set), cutting the end of the name, not the count. */
    public static void fitTitle(TextView view, String name, String countText, int padding) {
        float room = (view.getMaxWidth() > 0 ? view.getMaxWidth() : view.getWidth()) - padding
                - view.getPaint().measureText(countText);
        // If padding and count use up the width, e.g. width 200, padding 40 and count 170, room is
        // -10 and the view's text is left unchanged.
        if (room > 0) {
            view.setText(TextUtils.ellipsize(name, view.getPaint(), room, TextUtils.TruncateAt.END) + countText);
        }
    }
}
