/*
 * Draws an image button that, when it has a content description, lifts its image by half a text
 * line and prints the description centred in the freed line. The text shrinks to fit the width.
 * The paint is set up once in the constructor and sized afresh on every draw.
 */
package com.eldara.im.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.eldara.im.chat.R;

/**
 * An icon button that also shows its content description as a short word under its shape, so a
 * placeholder shape still tells what the button does. Without a description it is a plain image.
 */
public class WordIcon extends AppCompatImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Ten scaled pixels, converted to pixels once from the display metrics at construction.
     */
    private final float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics());

    public WordIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.color_text));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence word = getContentDescription();
        if (TextUtils.isEmpty(word)) {
            super.onDraw(canvas);
            return;
        }
        // the shape moves up by half a line and the word takes the line under it; a long word shrinks to the width
        paint.setTextSize(textSize);
        // Example: if the word measures 200 px at full size in a 100 px wide view, the size
        // becomes textSize * 100 / 200, which is half; a word that fits keeps textSize. The reset
        // above is needed because this ratio assumes the word was measured at textSize.
        paint.setTextSize(Math.min(textSize, textSize * getWidth() / paint.measureText(word.toString())));
        float line = paint.getFontSpacing();
        canvas.save();
        canvas.translate(0, -line / 2);
        super.onDraw(canvas);
        canvas.restore();
        // The save and restore keep the upward shift off the text. The baseline is placed so the
        // descent ends half a line below the bottom padding edge.
        canvas.drawText(word.toString(), getWidth() / 2f, getHeight() - getPaddingBottom() + line / 2 - paint.descent(), paint);
    }
}
