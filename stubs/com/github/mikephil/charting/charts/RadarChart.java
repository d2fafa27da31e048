// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting), served only by JitPack:
// draws a web with one spoke per entry (labelled by the x axis formatter) and each data set as a polygon.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;

public class RadarChart extends Chart<RadarData> {
    private final YAxis yAxis = new YAxis();
    private int webColor = Color.LTGRAY, webColorInner = Color.LTGRAY;

    public RadarChart(Context context) { super(context); }

    public RadarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public YAxis getYAxis() { return yAxis; }
    public void setWebColor(int color) { webColor = color; }
    public void setWebColorInner(int color) { webColorInner = color; }

    private int spokes() {
        int n = 0;
        if (data != null) for (RadarDataSet s : data.getDataSets()) n = Math.max(n, s.getEntryCount());
        return Math.max(n, 3);
    }

    private float max() {
        if (yAxis.hasAxisMaximum()) return yAxis.getAxisMaximum();
        float[] b = data == null ? new float[]{0, 0, 0, 1} : data.bounds();
        return b[3] > 0 ? b[3] : 1;
    }

    private PointF point(int spoke, float fraction) {
        float r = Math.min(getWidth(), getHeight()) / 2f - dp(28);
        double a = -Math.PI / 2 + 2 * Math.PI * spoke / spokes();
        return new PointF(getWidth() / 2f + (float) (Math.cos(a) * r * fraction), getHeight() / 2f + (float) (Math.sin(a) * r * fraction));
    }

    @Override
    protected PointF position(Entry e) {
        float min = yAxis.hasAxisMinimum() ? yAxis.getAxisMinimum() : 0;
        return point(Math.round(e.getX()), Math.max(0, (e.getY() - min) / (max() - min)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = spokes();
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        for (int ring = 1; ring <= 4; ring++) {
            paint.setColor(webColorInner);
            Path p = new Path();
            for (int i = 0; i < n; i++) {
                PointF q = point(i, ring / 4f);
                if (i == 0) p.moveTo(q.x, q.y); else p.lineTo(q.x, q.y);
            }
            p.close();
            canvas.drawPath(p, paint);
        }
        paint.setTextSize(dp(getXAxis().getTextSize()));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < n; i++) {
            PointF c = point(i, 0), q = point(i, 1);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(webColor);
            canvas.drawLine(c.x, c.y, q.x, q.y, paint);
            if (getXAxis().isEnabled() && getXAxis().isDrawLabelsEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(getXAxis().getTextColor());
                PointF l = point(i, 1.12f);
                canvas.drawText(getXAxis().getValueFormatter().getFormattedValue(i), l.x, l.y + dp(4), paint);
            }
        }
        if (data != null) {
            for (RadarDataSet set : data.getDataSets()) {
                if (set.getEntryCount() == 0) continue;
                Path p = new Path();
                for (int i = 0; i < set.getEntryCount(); i++) {
                    PointF q = position(set.getEntryForIndex(i));
                    if (i == 0) p.moveTo(q.x, q.y); else p.lineTo(q.x, q.y);
                }
                p.close();
                if (set.isDrawFilledEnabled()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(withAlpha(set.getFillColor(), set.getFillAlpha()));
                    canvas.drawPath(p, paint);
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(set.getLineWidth()));
                paint.setColor(set.getColor());
                canvas.drawPath(p, paint);
                paint.setStrokeWidth(1);
                if (set.isDrawValuesEnabled()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getValueTextColor());
                    paint.setTextSize(dp(set.getValueTextSize()));
                    for (int i = 0; i < set.getEntryCount(); i++) {
                        Entry e = set.getEntryForIndex(i);
                        PointF q = position(e);
                        canvas.drawText(format(set, e.getY()), q.x, q.y - dp(4), paint);
                    }
                }
            }
        }
        drawDecorations(canvas);
    }
}
