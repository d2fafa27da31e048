/*
 * Paints a red badge over the image after the image itself draws. When number is positive and
 * onlyShowCommonTip is off, the badge is a circle holding the count; otherwise it is a small dot,
 * shown when commonTip is set or a count is hidden. The setters only store and invalidate, and
 * onlyShowCommonTip is a plain field that shows at the next redraw.
 */
package com.dallalor.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An icon with a red tip in its top-right corner: a number (unread count, "99+" above 99) or a
 * plain dot. With onlyShowCommonTip a number shows as the dot.
 */
public class TipImageView extends AppCompatImageView {

    public boolean onlyShowCommonTip;
    private int number;
    private boolean commonTip;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TipImageView(Context context) {
        this(context, null);
    }

    public TipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Shows the count; 0 or less hides it. */
    public void showNumberTip(int number) {
        this.number = number;
        invalidate();
    }

    public void showCommonTip(boolean show) {
        this.commonTip = show;
        invalidate();
    }

    public int getNumberTip() {
        return number;
    }

    public boolean isCommonTipShown() {
        return commonTip;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float d = getResources().getDisplayMetrics().density;
        if (number > 0 && !onlyShowCommonTip) {
            String text = number > 99 ? "99+" : String.valueOf(number);
            paint.setTextSize(9 * d);
            // The radius is at least 7dp and grows with the text: at density 2, text 20 px wide
            // gives max(14, 10 + 6) = 16 px. A centre of (width - r, r) puts the circle against
            // the top and right edges.
            float r = Math.max(7 * d, paint.measureText(text) / 2 + 3 * d);
            float cx = getWidth() - r;
            paint.setColor(Color.RED);
            canvas.drawCircle(cx, r, r, paint);
            paint.setColor(Color.WHITE);
            // Subtracting half of descent plus ascent moves the baseline so that the text is
            // centred vertically on r.
            canvas.drawText(text, cx, r - (paint.descent() + paint.ascent()) / 2, paint);
        } else if (commonTip || number > 0) {
            float r = 4 * d;
            paint.setColor(Color.RED);
            canvas.drawCircle(getWidth() - r, r, r, paint);
        }
    }
}
