/*
 * Collects spacing and colour through chaining setters. build() returns an ItemDecoration that
 * opens a gap above every item but the first and fills each gap with a rectangle.
 */
package com.eldara.base.view.custom.xdivider.builder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** A divider between the rows of a vertical list: spacing in dp, drawn in the given colour. */
public class XLinearBuilder {

    private final Context context;
    private float spacing;
    private int color;

    public XLinearBuilder(Context context) {
        this.context = context;
    }

    public XLinearBuilder setSpacing(float spacing) {
        this.spacing = spacing;
        return this;
    }

    public XLinearBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public RecyclerView.ItemDecoration build() {
        // Converted to px once, at build time: spacing 1 at density 3 gives a 3 px gap. Setter
        // calls made after build do not reach the built decoration.
        int space = Math.round(spacing * context.getResources().getDisplayMetrics().density);
        Paint paint = new Paint();
        paint.setColor(color);
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                // Adapter position 0 gets no gap, and neither does NO_POSITION (-1).
                if (parent.getChildAdapterPosition(view) > 0) {
                    outRect.top = space;
                }
            }

            @Override
            public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Starts at child index 1, so the first visible child gets no rectangle. Each
                // rectangle fills its gap between the list's left and right padding.
                for (int i = 1; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    canvas.drawRect(parent.getPaddingLeft(), child.getTop() - space,
                            parent.getWidth() - parent.getPaddingRight(), child.getTop(), paint);
                }
            }
        };
    }
}
