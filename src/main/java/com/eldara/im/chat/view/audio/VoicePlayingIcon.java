/*
 * Draws three bottom-aligned bars that grow from left to right, at a third, two thirds and the
 * full height of the view.
 */
package com.eldara.im.chat.view.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** The sound-wave icon shown while a voice message records: three white bars. */
public class VoicePlayingIcon extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VoicePlayingIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The width is split into seven slots and the bars fill slots 1, 3 and 5; at 70 px they
        // span 10-20, 30-40 and 50-60.
        float bar = getWidth() / 7f;
        for (int i = 0; i < 3; i++) {
            float height = getHeight() * (i + 1) / 3f;
            canvas.drawRect(bar * (1 + 2 * i), getHeight() - height, bar * (2 + 2 * i), getHeight(), paint);
        }
    }
}
