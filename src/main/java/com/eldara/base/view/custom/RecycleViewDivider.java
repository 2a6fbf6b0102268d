/*
 * Reserves space after each item in getItemOffsets and paints the drawable into that space in
 * onDraw; both use hasDivider to decide which items get one. LinearLayoutManager.VERTICAL means
 * rows, and any other orientation value means columns.
 */
package com.eldara.base.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Draws a drawable between the rows (or columns) of a list; showLast adds one after the last too. */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final Drawable divider;
    private final boolean showLast;

    public RecycleViewDivider(Context context, int orientation, @DrawableRes int divider, boolean showLast) {
        this.orientation = orientation;
        this.divider = ContextCompat.getDrawable(context, divider);
        this.showLast = showLast;
    }

    private boolean hasDivider(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        // With showLast false the last adapter item gets no divider. For 5 items, positions 0 to 3
        // get one and position 4 does not.
        return showLast || position < parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        if (!hasDivider(view, parent)) {
            return;
        }
        if (orientation == LinearLayoutManager.VERTICAL) {
            // The gap equals the drawable's intrinsic size, below a row or to the right of a
            // column.
            outRect.bottom = divider.getIntrinsicHeight();
        } else {
            outRect.right = divider.getIntrinsicWidth();
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The bounds sit in the gap reserved by getItemOffsets: from the child's bottom
                // edge down by the drawable's height, and across the child's width.
                divider.setBounds(child.getLeft(), child.getBottom(), child.getRight(),
                        child.getBottom() + divider.getIntrinsicHeight());
            } else {
                divider.setBounds(child.getRight(), child.getTop(), child.getRight() + divider.getIntrinsicWidth(),
                        child.getBottom());
            }
            // A single drawable is given new bounds and drawn once for each visible child.
            divider.draw(canvas);
        }
    }
}
