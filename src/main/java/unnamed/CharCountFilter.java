package unnamed;

import android.content.Context;

/** The chat input's filter: as EmojiFilter, for text as it is typed (its length is capped beside it). */
public class CharCountFilter extends EmojiFilter {

    public CharCountFilter(Context context, float textSizeSp) {
        super(context, textSizeSp);
    }
}
