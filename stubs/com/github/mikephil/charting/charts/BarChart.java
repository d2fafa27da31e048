// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting), served only by JitPack:
// draws each entry as a bar of the data's bar width from zero to its value, with values as set.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {
    private boolean drawBarShadow, drawValueAboveBar = true, highlightFullBar;

    public BarChart(Context context) { super(context); }

    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public BarData getBarData() { return data; }
    public void setDrawBarShadow(boolean enabled) { drawBarShadow = enabled; }
    public void setDrawValueAboveBar(boolean enabled) { drawValueAboveBar = enabled; }
    public boolean isHighlightFullBarEnabled() { return highlightFullBar; }
    public void setHighlightFullBarEnabled(boolean enabled) { highlightFullBar = enabled; }

    @Override
    protected float xPadding() {
        return data == null ? 0.5f : data.getBarWidth() / 2f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = xUnits(data.getBarWidth()) / 2f;
        for (BarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                PointF top = position(e), base = map(e.getX(), Math.max(yMin, 0));
                RectF bar = horizontal()
                        ? new RectF(Math.min(base.x, top.x), top.y - half, Math.max(base.x, top.x), top.y + half)
                        : new RectF(top.x - half, Math.min(base.y, top.y), top.x + half, Math.max(base.y, top.y));
                if (drawBarShadow) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(0x20000000);
                    if (horizontal()) canvas.drawRect(content.left, bar.top, content.right, bar.bottom, paint);
                    else canvas.drawRect(bar.left, content.top, bar.right, content.bottom, paint);
                }
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor(i));
                canvas.drawRect(bar, paint);
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(set.getValueTextColor());
                    paint.setTextSize(dp(set.getValueTextSize()));
                    String s = format(set, e.getY());
                    if (horizontal()) {
                        paint.setTextAlign(Paint.Align.LEFT);
                        float x = drawValueAboveBar ? bar.right + dp(4) : bar.right - dp(4) - paint.measureText(s);
                        canvas.drawText(s, x, bar.centerY() + dp(4), paint);
                    } else {
                        paint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(s, bar.centerX(), drawValueAboveBar ? bar.top - dp(4) : bar.top + dp(12), paint);
                    }
                }
            }
        }
    }
}
