/*
 * RelativeLayout that can fix its height to a width:height ratio of the width it is offered, 16:9
 * unless the WeightView attributes in XML say otherwise. The ratio is read once in the
 * constructor. onMeasure then rewrites the height spec to an exact value before RelativeLayout
 * positions its children within it.
 */
package com.dallalor.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dallalor.core.R;

public class WeightRelativeLayout extends RelativeLayout {

    private int weight_width = 16;
    private int weight_height = 9;
    /**
     * Turning this off makes onMeasure hand the original specs straight to RelativeLayout.
     */
    private boolean weightEnable = true;

    public WeightRelativeLayout(Context context) {
        this(context, null);
    }

    public WeightRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);


        // Attributes missing from XML fall back to 16 and 9, so the default ratio holds either
        // way.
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
            // For example, a width of 1000 at 4:3 gives 1000 / 4 = 250, and 250 × 3 = 750. The
            // fraction is truncated by the int cast. The height becomes EXACTLY, while the width
            // spec keeps its original mode.
            height = (int) (width*1.0f/weight_width*weight_height);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, mode),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
