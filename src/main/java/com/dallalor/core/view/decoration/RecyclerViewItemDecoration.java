/*
 * Reserves a gap of thickness pixels at each item in getItemOffsets and fills the same gaps with
 * the colour in onDraw, which runs before the items are drawn. Both methods apply one rule: a gap
 * after every item except the last unless lastLineVisible is set, and a gap before position 0 only
 * with firstLineVisible. isHorizontal picks the axis, so vertical lists get gaps above and below
 * items and horizontal lists get them left and right. The Builder fixes all settings at create
 * time.
 */
package com.dallalor.core.view.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider lines between the items of a vertical list (vertical lines for a horizontal list), of
 * a colour and thickness, optionally also before the first and after the last item. A transparent
 * colour makes it plain spacing.
 */
public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {

    private final int color;
    private final int thickness;
    private final boolean firstLineVisible;
    private final boolean lastLineVisible;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RecyclerViewItemDecoration(Builder builder) {
        this.color = builder.color;
        this.thickness = builder.thickness;
        this.firstLineVisible = builder.firstLineVisible;
        this.lastLineVisible = builder.lastLineVisible;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    private static boolean isHorizontal(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // Only a LinearLayoutManager set to horizontal counts; any other layout manager is treated
        // as vertical.
        return lm instanceof LinearLayoutManager
                && ((LinearLayoutManager) lm).getOrientation() == RecyclerView.HORIZONTAL;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A child with no adapter position, such as one being removed, gets no extra offset.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int count = state.getItemCount();
        int before = (position == 0 && firstLineVisible) ? thickness : 0;
        // With 3 items and lastLineVisible false, positions 0 and 1 get a gap after them and
        // position 2 gets none; with firstLineVisible, position 0 also gets one before it.
        int after = (position < count - 1 || lastLineVisible) ? thickness : 0;
        if (isHorizontal(parent)) {
            outRect.set(before, 0, after, 0);
        } else {
            outRect.set(0, before, 0, after);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // color >>> 24 is the alpha byte, so a fully transparent colour or a zero thickness keeps
        // the gaps but draws nothing.
        if (thickness <= 0 || (color >>> 24) == 0) {
            return;
        }
        boolean horizontal = isHorizontal(parent);
        int count = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            // Each line sits just outside the child's margins, in the gap that getItemOffsets
            // reserved, and spans the list's padded width, or its padded height for horizontal
            // lists.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (horizontal) {
                int top = parent.getPaddingTop();
                int bottom = parent.getHeight() - parent.getPaddingBottom();
                if (position == 0 && firstLineVisible) {
                    int right = child.getLeft() - lp.leftMargin;
                    c.drawRect(right - thickness, top, right, bottom, paint);
                }
                // The test for the end of the list uses the adapter's item count, not the visible
                // children, so the last visible child still gets its line when more items follow
                // off screen.
                if (position < count - 1 || lastLineVisible) {
                    int left = child.getRight() + lp.rightMargin;
                    c.drawRect(left, top, left + thickness, bottom, paint);
                }
            } else {
                int left = parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();
                if (position == 0 && firstLineVisible) {
                    int bottom = child.getTop() - lp.topMargin;
                    c.drawRect(left, bottom - thickness, right, bottom, paint);
                }
                if (position < count - 1 || lastLineVisible) {
                    int top = child.getBottom() + lp.bottomMargin;
                    c.drawRect(left, top, right, top + thickness, paint);
                }
            }
        }
    }

    public static class Builder {
        private int color;
        private int thickness;
        private boolean firstLineVisible;
        private boolean lastLineVisible;

        public Builder(Context context) {
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        /** Thickness in pixels. */
        public Builder thickness(int thickness) {
            this.thickness = thickness;
            return this;
        }

        public Builder firstLineVisible(boolean visible) {
            this.firstLineVisible = visible;
            return this;
        }

        public Builder lastLineVisible(boolean visible) {
            this.lastLineVisible = visible;
            return this;
        }

        /**
         * Unset values default to colour 0, which is fully transparent, thickness 0 and no end
         * lines, so a bare builder adds neither lines nor spacing.
         */
        public RecyclerViewItemDecoration create() {
            return new RecyclerViewItemDecoration(this);
        }
    }
}
