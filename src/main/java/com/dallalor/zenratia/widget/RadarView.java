/*
 * Draws a radar chart with stacked regular polygons as layers, spokes, dot markers beyond the
 * outer vertices, titles around the edge and a filled region set by one value per title. setData
 * copies titles and values and recomputes the vertex count and step angle. onSizeChanged fixes the
 * centre and radius. onDraw paints grid, spokes, titles and region in that order. Vertex 0 points
 * straight up and later vertices run clockwise, because x adds sin and y subtracts cos.
 */
package com.dallalor.zenratia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dallalor.core.util.UIUtil;
import com.dallalor.zenratia.R;

import java.util.List;

public class RadarView extends View {

    // 画笔
    private TextPaint txtPaint;
    private Paint linePaint;
    private Paint polygonPaint;
    private Paint regionColorPaint;
    private Paint circlePaint;

    // 需要绘制的边数、中心点x坐标、中心点y坐标，半径，层数
    private int count;
    private int centerX;
    private int centerY;
    private int layerCount;
    private float radius;

    // 边与中心点连线的夹角
    private float angle = (float) (Math.PI * 2 / count);

    // 各维度值
    private Double[] percents = null;

    // 标题
    private String[] titles = null;

    // 标题基线相对于画笔原基线的偏移
    private float baselineYDelta = 0f;

    // 标题字体大小
    private float textSize = 0f;

    // 标题距离图形的间距
    private float textMargin = 0f;

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        polygonPaint = new Paint();
        polygonPaint.setColor(ContextCompat.getColor(context, R.color.radarPolygonColor));
        polygonPaint.setAntiAlias(true);
        polygonPaint.setStyle(Paint.Style.STROKE);
        polygonPaint.setStrokeWidth(4f);
        linePaint = new Paint();
        linePaint.setColor(ContextCompat.getColor(context, R.color.radarLineColor));
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2f);
        txtPaint = new TextPaint();
        txtPaint.setColor(ContextCompat.getColor(context, R.color.radarTxtColor));
        txtPaint.setAntiAlias(true);
        textSize = UIUtil.dp2px(context, 12f);
        textMargin = UIUtil.dp2px(context, 6f);
        txtPaint.setTextSize(textSize);
        circlePaint = new Paint();
        circlePaint.setColor(ContextCompat.getColor(context, R.color.radarCircleColor));
        circlePaint.setAntiAlias(true);
        regionColorPaint = new Paint();
        regionColorPaint.setColor(ContextCompat.getColor(context, R.color.radarRegionColor));
        regionColorPaint.setStyle(Paint.Style.FILL);
        regionColorPaint.setAntiAlias(true);

        baselineYDelta = UIUtil.dp2px(context, 4f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division happens before the float multiply, so the radius is a quarter of the
        // shorter side, leaving room for titles. For example, w=1080 and h=800 give 800/2 = 400,
        // times 0.5 = 200.
        radius = Math.min(h, w) / 2 * 0.5f;
        centerX = w / 2;
        centerY = h / 2;
    }

    private void drawPolygon(Canvas canvas) {
        Path path = new Path();
        // Ring spacing. With radius 200 and layerCount 4, the rings sit at 50, 100, 150 and 200.
        float r = radius / layerCount;
        for (int i = 1; i <= layerCount; i++) {
            float curR = r * i;
            for (int j = 0; j < count; j++) {
                if (j == 0) {
                    // The first vertex of each ring is straight above the centre, since sin(0)=0
                    // and cos(0)=1.
                    path.moveTo(centerX, centerY - curR);
                } else {
                    path.lineTo((float) (centerX + curR * Math.sin(angle * j)),
                            (float) (centerY - curR * Math.cos(angle * j)));
                }
            }
            // Only the outermost ring gets marker dots, each of radius 4 and placed 12 px beyond
            // its vertex.
            if (i == layerCount) {
                for (int z = 0; z < count; z++) {
                    canvas.drawCircle((float) (centerX + (curR + 12) * Math.sin(angle * z)),
                            (float) (centerY - (curR + 12) * Math.cos(angle * z)), 4,
                            circlePaint);
                }
            }
            // Closing joins the last vertex back to the top one. The same Path collects every ring
            // as its own contour.
            path.close();
            canvas.drawPath(path, polygonPaint);
        }
    }

    private void drawLines(Canvas canvas) {
        // Spokes start on the innermost ring rather than the centre. With r=50 and radius 200,
        // each spoke runs from 50 to 200.
        float r = radius / layerCount;
        for (int i = 0; i < count; i++) {
            canvas.drawLine((float) (centerX + r * Math.sin(angle * i)),
                (float) (centerY - r * Math.cos(angle * i)),
                (float) (centerX + radius * Math.sin(angle * i)),
                (float) (centerY - radius * Math.cos(angle * i)),
                linePaint);
        }
    }

    /**
     * layerCount should be at least 1, because every draw step divides radius by it. The vertex
     * count comes from titles only, not from the values.
     */
    public void setData(List<String> titleList, List<Double> percentList, int layerCount) {
        this.titles = new String[titleList.size()];
        titleList.toArray(this.titles);
        this.percents = new Double[percentList.size()];
        percentList.toArray(this.percents);
        this.layerCount = layerCount;
        count = titles.length;
        // Step between spokes. For example, 6 titles give π/3, so the vertices sit 60° apart.
        angle = (float) (Math.PI * 2 / count);
        invalidate();
    }

    /**
     * Places each title 12 px outside the outer ring and picks the alignment from the quadrant of
     * angle*i. Bottom-half anchors shift down by the measured text height so the text sits below
     * the point.
     */
    private void drawText(Canvas canvas) {
        for (int i = 0; i < count; i++) {
            float x = (float) (centerX + (radius + 12) * Math.sin(angle * i));
            float y = (float) (centerY - (radius + 12) * Math.cos(angle * i));
            // Only i=0 yields exactly 0, giving a centred title lifted above the top vertex.
            if (angle * i == 0f) {
                txtPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(this.titles[i], x, y - baselineYDelta, txtPaint);
            } else if (angle * i > 0f && angle * i < Math.PI / 2) {
                txtPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(this.titles[i], x + textMargin, y + baselineYDelta, txtPaint);
            } else if (angle * i >= Math.PI / 2 && angle * i < Math.PI) {
                String curTitle = this.titles[i];
                Rect rect = new Rect();
                txtPaint.getTextBounds(curTitle, 0, curTitle.length(), rect);
                float textHeight = rect.bottom - rect.top;
                float textWidth = txtPaint.measureText(curTitle);
                txtPaint.setTextAlign(Paint.Align.LEFT);
                // For 4 titles, and for i=2 when there are more than 7, the vertex lies exactly at
                // π/2 on the right. With 8 titles the angle is π/4, so i=2 gives π/2. Those titles
                // sit beside the point; other titles drop below it and shift left by 40% of their
                // width.
                if (this.titles.length == 4 || (this.titles.length > 7 && i == 2)) {
                    canvas.drawText(curTitle, x + textMargin, y + baselineYDelta, txtPaint);
                } else {
                    canvas.drawText(curTitle, x - textWidth * 0.4f, y + textHeight + baselineYDelta, txtPaint);
                }
            } else if (angle * i >= Math.PI && angle * i < 3 * Math.PI / 2) {
                String curTitle = this.titles[i];
                Rect rect = new Rect();
                txtPaint.getTextBounds(curTitle, 0, curTitle.length(), rect);
                float textWidth = txtPaint.measureText(curTitle);
                float textHeight = rect.bottom - rect.top;
                // Equality holds only for the vertex straight down, at angle π. With 6 titles that
                // is i=3, and its title is centred under the point.
                if (i * 2 == this.titles.length) {
                    txtPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(curTitle, x, y + textHeight + baselineYDelta, txtPaint);
                } else {
                    txtPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(curTitle, x - textWidth * 0.6f, y + textHeight + baselineYDelta, txtPaint);
                }
            } else if (angle * i >= 3 * Math.PI / 2 && angle * i < 2 * Math.PI) {
                txtPaint.setTextAlign(Paint.Align.LEFT);
                String curTitle = this.titles[i];
                // Left-upper quadrant: the text is shifted left by its own width so it ends
                // textMargin before the anchor.
                canvas.drawText(curTitle, x - txtPaint.measureText(curTitle) - textMargin, y + baselineYDelta, txtPaint);
            }
        }
    }

    /**
     * Uses the same anchors as drawText but wraps long titles with StaticLayout. Right-side titles
     * get the width between the anchor and the view's right edge, and left-side titles get the
     * width between the left edge and the anchor, each less two margins. Every layout is
     * translated so its top sits about one text size above the anchor.
     */
    private void drawMulitLineText(Canvas canvas) {
        int w = getWidth();
        for (int i = 0; i < count; i++) {
            float x = (float) (centerX + (radius + 12) * Math.sin(angle * i));
            float y = (float) (centerY - (radius + 12) * Math.cos(angle * i));
            if (angle * i == 0f) {
                txtPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(this.titles[i], x, y - baselineYDelta, txtPaint);
            } else if (angle * i > 0f && angle * i < Math.PI / 2) {
                // Wrap width example: w=1080, x=700 and a textMargin of 18 px give 1080 - 700 - 36
                // = 344 px.
                StaticLayout layout = new StaticLayout(this.titles[i], txtPaint, (int) (w - x - textMargin * 2), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
                // save/restore keeps each translate local to one title.
                canvas.save();
                canvas.translate(x + textMargin, y - textSize);
                txtPaint.setTextAlign(Paint.Align.LEFT);
                layout.draw(canvas);
                canvas.restore();
            } else if (angle * i >= Math.PI / 2 && angle * i < Math.PI) {
                StaticLayout layout = new StaticLayout(this.titles[i], txtPaint, (int) (w - x - textMargin * 2), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
                canvas.save();
                canvas.translate(x + textMargin, y - textSize);
                txtPaint.setTextAlign(Paint.Align.LEFT);
                layout.draw(canvas);
                canvas.restore();
            } else if (angle * i >= Math.PI && angle * i < 3 * Math.PI / 2) {
                if (i * 2 == this.titles.length) {
                    String curTitle = this.titles[i];
                    Rect rect = new Rect();
                    txtPaint.getTextBounds(curTitle, 0, curTitle.length(), rect);
                    txtPaint.measureText(curTitle);
                    float textHeight2 = rect.bottom - rect.top;
                    txtPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(curTitle, x, y + textHeight2 + baselineYDelta, txtPaint);
                } else {
                    // Available width on the left is measured from the view's left edge up to the
                    // anchor.
                    StaticLayout layout = new StaticLayout(this.titles[i], txtPaint, (int) (x - textMargin * 2), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
                    canvas.save();
                    // A title that fits on one line is right-aligned at textMargin left of the
                    // anchor, so its end lines up with the point. A wrapped title instead starts
                    // textMargin from the view's left edge.
                    if (layout.getLineCount() == 1) {
                        canvas.translate(x - textMargin, y - textSize);
                        txtPaint.setTextAlign(Paint.Align.RIGHT);
                    } else {
                        canvas.translate(textMargin, y - textSize);
                        txtPaint.setTextAlign(Paint.Align.LEFT);
                    }
                    layout.draw(canvas);
                    canvas.restore();
                }
            } else if (angle * i >= 3 * Math.PI / 2 && angle * i < 2 * Math.PI) {
                // Upper-left quadrant uses the same left-side wrapping rule as the lower-left
                // branch above.
                StaticLayout layout = new StaticLayout(this.titles[i], txtPaint, (int) (x - textMargin * 2), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
                canvas.save();
                if (layout.getLineCount() == 1) {
                    canvas.translate(x - textMargin, y - textSize);
                    txtPaint.setTextAlign(Paint.Align.RIGHT);
                } else {
                    canvas.translate(textMargin, y - textSize);
                    txtPaint.setTextAlign(Paint.Align.LEFT);
                }
                layout.draw(canvas);
                canvas.restore();
            }
        }
    }

    /**
     * Fills the value polygon. Each vertex sits at r + (radius - r) * percent along its spoke. For
     * example, radius 200, r 50 and percent 0.6 give 50 + 90 = 140.
     */
    private void drawRegion(Canvas canvas) {
        Path path = new Path();
        float r = radius / layerCount;
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                // Values are unboxed here, so a null entry throws, and a values list shorter than
                // titles runs past the array end.
                path.moveTo(centerX, (float) (centerY - r - (radius - r) * percents[i]));
            } else {
                path.lineTo((float) (centerX + ((radius - r) * percents[i] + r) * Math.sin(angle * i)),
                            (float) (centerY - ((radius - r) * percents[i] + r) * Math.cos(angle * i)));
            }
        }
        path.close();
        canvas.drawPath(path, regionColorPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setData supplies at least one title.
        if (this.titles == null || this.titles.length == 0) {
            return;
        }
        drawPolygon(canvas);
        drawLines(canvas);
        drawMulitLineText(canvas);
        // Drawn last so the filled region lies on top of the grid, spokes and titles.
        drawRegion(canvas);
    }

}
