// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting), served only by JitPack:
// draws each data set as a line through its entries, with circles, fill and values as set.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context) { super(context); }

    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public LineData getLineData() { return data; }

    @Override
    protected void drawData(Canvas canvas) {
        for (ILineDataSet set : data.getDataSets()) {
            if (set.getEntryCount() == 0) continue;
            LineDataSet ls = set instanceof LineDataSet ? (LineDataSet) set : null;
            Path path = new Path();
            PointF first = null, last = null;
            for (int i = 0; i < set.getEntryCount(); i++) {
                PointF p = position(set.getEntryForIndex(i));
                if (first == null) { path.moveTo(p.x, p.y); first = p; }
                else if (ls != null && ls.getMode() != LineDataSet.Mode.LINEAR && last != null) {
                    float mx = (last.x + p.x) / 2;
                    path.cubicTo(mx, last.y, mx, p.y, p.x, p.y);
                } else path.lineTo(p.x, p.y);
                last = p;
            }
            if (ls != null && ls.isDrawFilledEnabled()) {
                Path fill = new Path(path);
                fill.lineTo(last.x, content.bottom);
                fill.lineTo(first.x, content.bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(withAlpha(ls.getFillColor(), ls.getFillAlpha()));
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(ls != null ? ls.getLineWidth() : 1f));
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
            paint.setStrokeWidth(1);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                PointF p = position(e);
                if (ls != null && ls.isDrawCirclesEnabled()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(ls.getCircleColor());
                    canvas.drawCircle(p.x, p.y, dp(ls.getCircleRadius()), paint);
                    paint.setColor(ls.getCircleHoleColor());
                    canvas.drawCircle(p.x, p.y, dp(Math.min(ls.getCircleHoleRadius(), ls.getCircleRadius() * 0.6f)), paint);
                }
                if (set.isDrawValuesEnabled()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getValueTextColor());
                    paint.setTextSize(dp(set.getValueTextSize()));
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(format(set, e.getY()), p.x, p.y - dp(6), paint);
                }
            }
        }
    }
}
