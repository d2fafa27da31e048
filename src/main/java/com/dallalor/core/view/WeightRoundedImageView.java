/*
 * RoundedImageView subclass whose height can follow its width at a width:height ratio, 16:9 unless
 * the WeightView attributes in XML set another. The constructor lets the superclass read its own
 * attributes first, then reads the ratio. While weighting is on, onMeasure passes RoundedImageView
 * an exact height derived from the incoming width, so the rounded image is drawn inside that box.
 */
package com.dallalor.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.dallalor.core.R;
import com.dallalor.core.view.riv.RoundedImageView;

public class WeightRoundedImageView extends RoundedImageView {

    private int weight_width = 16;
    private int weight_height = 9;
    /**
     * When false, the incoming width and height specs reach RoundedImageView untouched.
     */
    private boolean weightEnable = true;

    public WeightRoundedImageView(Context context) {
        this(context, null);
    }

    public WeightRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the ratio is read here. With no attributes, the 16 and 9 defaults remain.
        if (attrs != null && attrs.getAttributeCount() > 0) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WeightView);
            if (typedArray != null) {
                weight_height = typedArray.getInteger(R.styleable.WeightView_weight_height,9);
                weight_width = typedArray.getInteger(R.styleable.WeightView_weight_width,16);
                typedArray.recycle();
            }
        }
    }

    public void setWeightEnable(boolean weightEnable) {
        this.weightEnable = weightEnable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width,height;
        if (this.weightEnable){
            // height is derived from the width using the weight_width:weight_height ratio
            width = MeasureSpec.getSize(widthMeasureSpec);
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            // For example, a width of 360 at 16:9 gives 360 / 16 = 22.5, and 22.5 × 9 = 202.5,
            // which truncates to 202. The parent's height spec is dropped in favour of this
            // EXACTLY value.
            height = (int) (width*1.0f/weight_width*weight_height);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, mode),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
