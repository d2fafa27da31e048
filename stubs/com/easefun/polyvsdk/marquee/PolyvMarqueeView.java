// Stand-in for the video SDK's marquee view (com.easefun.polyvsdk.marquee): draws the marquee item's text
// (the viewer watermark) in its size, colour and opacity, moving it to a new place each time it is laid out
// again.
package com.easefun.polyvsdk.marquee;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class PolyvMarqueeView extends View {
    private PolyvMarqueeItem item;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int shift;

    public PolyvMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItem(PolyvMarqueeItem item) {
        this.item = item;
        shift++;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (item == null || item.text.isEmpty() || getWidth() == 0) return;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, item.size, getResources().getDisplayMetrics()));
        paint.setColor(item.color);
        paint.setAlpha(Math.max(0, Math.min(255, item.textAlpha * 255 / 100)));
        float w = paint.measureText(item.text);
        float x = Math.max(0, (getWidth() - w)) * ((shift * 37) % 100) / 100f;
        float y = paint.getTextSize() + Math.max(0, getHeight() - paint.getTextSize()) * ((shift * 61) % 100) / 100f;
        canvas.drawText(item.text, x, y, paint);
    }
}
