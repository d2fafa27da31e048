/*
 * LinearLayout that can set its own height from the width it receives, using a width:height ratio
 * read from the WeightView XML attributes (16:9 by default). The constructor reads the ratio once.
 * While weighting is on, onMeasure swaps in an exact height spec before LinearLayout measures its
 * children, so the children lay out within that derived height.
 */
package com.dallalor.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dallalor.core.R;

public class WeightLinearLayout extends LinearLayout {

    private int weight_width = 16;
    private int weight_height = 9;
    /**
     * When false, onMeasure passes both specs through unchanged, and the view sizes like a plain
     * LinearLayout.
     */
    private boolean weightEnable = true;

    public WeightLinearLayout(Context context) {
        this(context, null);
    }

    public WeightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);


        // Attributes the XML leaves unset fall back to the same 16 and 9 as the field defaults.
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
            // For example, a width of 720 at 16:9 gives 720 / 16 = 45, and 45 × 9 = 405. The width
            // mode is kept, and the height is passed as EXACTLY whatever the parent asked for.
            height = (int) (width*1.0f/weight_width*weight_height);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, mode),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
