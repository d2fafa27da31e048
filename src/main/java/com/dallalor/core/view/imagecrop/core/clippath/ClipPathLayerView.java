/*
 * Draws the crop overlay: the frame size comes from the current ClipPath, BaseLayerView centres
 * it, and onDraw paints the mask colour everywhere except the shape's path, then strokes that
 * path. Changing the shape or the mask invalidates, so the next draw uses it.
 */
package com.dallalor.core.view.imagecrop.core.clippath;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.dallalor.core.view.imagecrop.core.BaseLayerView;
import com.dallalor.core.view.imagecrop.core.mask.ColorMask;

/**
 * A layer that covers everything outside the clip shape with the mask colour and outlines the
 * shape in white.
 */
public class ClipPathLayerView extends BaseLayerView {

    /**
     * Side 0 gives an empty frame until a shape is set, so the mask covers the whole layer.
     */
    private ClipPath shape = new ClipPathSquare(0);
    private ColorMask mask = ColorMask.getTranslucentMask();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ClipPathLayerView(Context context) {
        this(context, null);
    }

    public ClipPathLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.WHITE);
        // 2dp in pixels, e.g. 6px at density 3.
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setShape(ClipPath shape) {
        this.shape = shape;
        invalidate();
    }

    public ClipPath getShape() {
        return shape;
    }

    public void setMask(ColorMask mask) {
        this.mask = mask;
        invalidate();
    }

    @Override
    public float getFrameWidth() {
        return shape.getWidth();
    }

    @Override
    public float getFrameHeight() {
        return shape.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF frame = getFrame();
        Path hole = shape.getPath(frame);
        Path outside = new Path();
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addPath(hole);
        // EVEN_ODD leaves the area inside both the full rectangle and the hole unfilled, so only
        // the outside of the shape is masked.
        outside.setFillType(Path.FillType.EVEN_ODD);
        maskPaint.setColor(mask.getColor());
        canvas.drawPath(outside, maskPaint);
        // Drawn after the mask so the outline sits on top.
        canvas.drawPath(hole, linePaint);
    }
}
