/*
 * Image view that can make its height follow the width it is given, at a fixed width:height ratio
 * that defaults to 16:9, and can paint a solid colour over the whole image. The constructor reads
 * the ratio and the mask flag from the WeightView XML attributes and creates the mask paint. While
 * weighting is on, onMeasure replaces the parent's height spec with an exact height worked out
 * from the width. onDraw paints the mask over the image after the superclass has drawn it.
 */
package com.dallalor.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.dallalor.core.R;

public class WeightImageView extends AppCompatImageView {


    /**
     * These defaults match the fallbacks passed to getInteger, so a view declared with no
     * attributes still measures at 16:9.
     */
    private int weight_width = 16;
    private int weight_height = 9;
    private boolean weightEnable = true;
    /**
     * This flag is only read from XML. The paint is created only when it is true, which is why
     * onDraw checks it before using the paint.
     */
    private boolean mask = false;

    Paint paint;

    public WeightImageView(Context context) {
        this(context, null);
    }

    public WeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);


        // When there are no attributes, the styled-attribute lookup is skipped and the field
        // defaults stay in place.
        if (attrs != null && attrs.getAttributeCount() > 0) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WeightView);
            if (typedArray != null) {
                weight_height = typedArray.getInteger(R.styleable.WeightView_weight_height,9);
                weight_width = typedArray.getInteger(R.styleable.WeightView_weight_width,16);
                mask = typedArray.getBoolean(R.styleable.WeightView_mask,false);
                typedArray.recycle();
            }
        }
        if (mask){
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(getResources().getColor(R.color.image_mask));
        }
    }

    public void setWeightEnable(boolean weightEnable) {
        this.weightEnable = weightEnable;
    }


    public void setWHRatio(int width,int height){
        this.weight_width = width;
        this.weight_height = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width,height;
        if (this.weightEnable){
            // height is derived from the width using the weight_width:weight_height ratio
            width = MeasureSpec.getSize(widthMeasureSpec);
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            // For example, a width of 1080 at 16:9 gives 1080 / 16 = 67.5, and 67.5 × 9 = 607.5,
            // which the int cast truncates to 607. The width keeps its incoming mode, but the
            // height is always forced to EXACTLY, and the parent's height spec is ignored.
            height = (int) (width*1.0f/weight_width*weight_height);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, mode),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mask) {
            // The mask is drawn after super.onDraw, so it sits on top of the image and covers the
            // full view bounds, not just the bitmap.
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
    }
}
