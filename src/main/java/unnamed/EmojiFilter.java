/*
 * InputFilter that scans each inserted chunk of text for the emoji names and puts an ImageSpan
 * over every match. The characters themselves stay in place, so the stored text still holds the
 * names.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.eldara.im.chat.R;

/** Shows the emoji set's names (such as "[joy]") in entered text as their images, at the text's size. */
public class EmojiFilter implements InputFilter {

    /** The emoji set: names[i] is written in messages, codes[i] is its image. */
    public static CharSequence[] names = {"[joy]", "[heart_eyes]", "[sweat_smile]", "[yum]", "[scream]", "[smirk]", "[sob]"};
    /**
     * Parallel arrays: codes[i] must be the image for names[i], so both need the same length and
     * order.
     */
    public static int[] codes = {R.drawable.e_02_joy, R.drawable.e_03_heart_eyes, R.drawable.e_04_sweat_smile,
            R.drawable.e_07_yum, R.drawable.e_12_scream, R.drawable.e_14_smirk, R.drawable.e_23_sob};

    private final Context context;
    private final int size;

    public EmojiFilter(Context context, float textSizeSp) {
        this.context = context;
        // Converts sp to pixels once; e.g. 16 sp on a screen with scaled density 2 gives 32 pixel
        // square images.
        size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                context.getResources().getDisplayMetrics()));
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Only the inserted chunk is scanned, not dest, so a name typed one character at a time is
        // not matched across the earlier text.
        SpannableStringBuilder text = new SpannableStringBuilder(source, start, end);
        boolean found = false;
        for (int i = 0; i < names.length; i++) {
            String name = names[i].toString();
            // The search resumes after each match, so every repeat of a name gets its own span and
            // a new drawable.
            for (int at = text.toString().indexOf(name); at >= 0; at = text.toString().indexOf(name, at + name.length())) {
                Drawable image = ContextCompat.getDrawable(context, codes[i]);
                image.setBounds(0, 0, size, size);
                text.setSpan(new ImageSpan(image), at, at + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                found = true;
            }
        }
        // Null tells the text view to accept the input unchanged, as InputFilter specifies.
        return found ? text : null;
    }
}
