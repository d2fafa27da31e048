// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting), served only by JitPack:
// the base of the line and bar charts: two y axes, grid, axis labels, zoom on x and dragging of a zoomed
// chart. The subclasses draw their data sets.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private boolean pinchZoom, dragEnabled = true, doubleTapToZoom = true, drawGridBackground, drawBorders;
    private float scaleX = 1f, offsetX, downX, downOffset;
    private boolean dragging;
    protected final RectF content = new RectF();
    protected float xMin, xMax, yMin, yMax;

    public BarLineChartBase(Context context) { this(context, null); }

    public BarLineChartBase(Context context, AttributeSet attrs) { super(context, attrs); }

    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public boolean isPinchZoom() { return pinchZoom; }
    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }
    public boolean isDragEnabled() { return dragEnabled; }
    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
    public boolean isDoubleTapToZoomEnabled() { return doubleTapToZoom; }
    public void setDoubleTapToZoomEnabled(boolean enabled) { doubleTapToZoom = enabled; }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
    public void setDrawBorders(boolean enabled) { drawBorders = enabled; }

    /** Multiplies the zoom on x by scaleX (the y zoom and the centre are not used). */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        this.scaleX = Math.max(1f, this.scaleX * (scaleX <= 0 ? 1f : scaleX));
        invalidate();
    }

    protected boolean horizontal() { return false; }

    /** Extra room on x around the data (half a bar for bar charts). */
    protected float xPadding() { return 0f; }

    private void computeRanges() {
        float[] b = data == null ? new float[]{0, 0, 0, 0} : data.bounds();
        AxisBase x = getXAxis();
        xMin = x.hasAxisMinimum() ? x.getAxisMinimum() : b[0] - xPadding();
        xMax = x.hasAxisMaximum() ? x.getAxisMaximum() : b[1] + xPadding();
        if (xMax <= xMin) xMax = xMin + 1;
        YAxis y = axisLeft.isEnabled() || !axisRight.isEnabled() ? axisLeft : axisRight;
        yMin = y.hasAxisMinimum() ? y.getAxisMinimum() : Math.min(0, b[2]);
        yMax = y.hasAxisMaximum() ? y.getAxisMaximum() : b[3] + Math.abs(b[3] - yMin) * 0.1f;
        if (yMax <= yMin) yMax = yMin + 1;
        float left = axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled() ? dp(36) : dp(8);
        float right = axisRight.isEnabled() && axisRight.isDrawLabelsEnabled() ? dp(36) : dp(8);
        float bottom = dp(20) + dp(getExtraBottomOffset()) + (getLegend().isEnabled() ? dp(16) : 0);
        content.set(left, dp(8), Math.max(left + 1, getWidth() - right), Math.max(dp(9), getHeight() - bottom));
    }

    private float visibleWidth() { return (xMax - xMin) / scaleX; }

    /** Screen point of the value (x, y); a horizontal chart runs x downwards and y to the right. */
    protected PointF map(float x, float y) {
        float fx = (x - xMin - offsetX) / visibleWidth();
        float fy = (y - yMin) / (yMax - yMin);
        if (horizontal()) return new PointF(content.left + fy * content.width(), content.top + fx * content.height());
        return new PointF(content.left + fx * content.width(), content.bottom - fy * content.height());
    }

    /** Length on screen of dx x-units. */
    protected float xUnits(float dx) {
        return dx / visibleWidth() * (horizontal() ? content.height() : content.width());
    }

    @Override
    protected PointF position(Entry e) {
        return map(e.getX(), e.getY());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        computeRanges();
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFF0F0F0);
            canvas.drawRect(content, paint);
        }
        drawAxes(canvas);
        if (data != null) {
            canvas.save();
            canvas.clipRect(content.left - dp(4), 0, content.right + dp(4), getHeight());
            drawData(canvas);
            canvas.restore();
        }
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFF000000);
            canvas.drawRect(content, paint);
        }
        drawDecorations(canvas);
    }

    protected abstract void drawData(Canvas canvas);

    private void drawAxes(Canvas canvas) {
        paint.setStrokeWidth(1);
        AxisBase x = getXAxis();
        // value axis labels and grid (left/right for vertical charts, bottom for horizontal ones)
        for (YAxis y : new YAxis[]{axisLeft, axisRight}) {
            if (!y.isEnabled()) continue;
            int n = Math.max(2, y.getLabelCount());
            for (int i = 0; i < n; i++) {
                float v = yMin + (yMax - yMin) * i / (n - 1);
                PointF a = map(xMin + offsetX, v), b = map(xMin + offsetX + visibleWidth(), v);
                if (y.isDrawGridLinesEnabled()) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(v == 0 ? y.getZeroLineColor() : y.getGridColor());
                    canvas.drawLine(a.x, a.y, b.x, b.y, paint);
                }
                if (y.isDrawLabelsEnabled()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(y.getTextColor());
                    paint.setTextSize(dp(y.getTextSize()));
                    String s = y.getValueFormatter().getFormattedValue(v);
                    if (horizontal()) {
                        paint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(s, a.x, content.bottom + dp(12), paint);
                    } else {
                        paint.setTextAlign(y == axisLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
                        canvas.drawText(s, y == axisLeft ? content.left - dp(4) : content.right + dp(4), a.y + dp(3), paint);
                    }
                }
            }
        }
        if (!x.isEnabled()) return;
        paint.setColor(x.getAxisLineColor());
        paint.setStyle(Paint.Style.STROKE);
        if (x.isDrawAxisLineEnabled()) {
            if (horizontal()) canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
            else canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }
        float step = x.isGranularityEnabled() && x.getGranularity() > 0 ? x.getGranularity()
                : (xMax - xMin) / Math.max(1, x.getLabelCount() - 1);
        if (step <= 0) return;
        while (visibleWidth() / step > 25) step *= 2;
        float first = (float) Math.ceil((xMin + offsetX) / step) * step;
        paint.setTextSize(dp(x.getTextSize()));
        for (float v = first; v <= xMin + offsetX + visibleWidth() + 1e-4f; v += step) {
            float at = x.isCenterAxisLabelsEnabled() ? v + step / 2 : v;
            PointF p = map(at, yMin);
            if (x.isDrawGridLinesEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(x.getGridColor());
                PointF q = map(at, yMax);
                canvas.drawLine(p.x, p.y, q.x, q.y, paint);
            }
            if (x.isDrawLabelsEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(x.getTextColor());
                String s = x.getValueFormatter().getFormattedValue(v);
                if (horizontal()) {
                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(s, content.left - dp(4), p.y + dp(3), paint);
                } else {
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(s, p.x, content.bottom + dp(14), paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouchEnabled()) return false;
        if (dragEnabled && scaleX > 1f) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downOffset = offsetX;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moved = event.getX() - downX;
                    if (Math.abs(moved) > dp(8)) dragging = true;
                    if (dragging) {
                        float range = xMax - xMin - visibleWidth();
                        offsetX = Math.max(0, Math.min(range, downOffset - moved / content.width() * visibleWidth()));
                        invalidate();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragging) return true;
                    break;
            }
        }
        return super.onTouchEvent(event);
    }
}
