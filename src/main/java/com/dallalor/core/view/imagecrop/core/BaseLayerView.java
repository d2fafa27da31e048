package com.dallalor.core.view.imagecrop.core;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The layer drawn over the image in EnjoyCropLayout. It marks the crop frame, a rectangle centred
 * in the layer; what lies under the frame is what crop() returns.
 */
public abstract class BaseLayerView extends View {

    public BaseLayerView(Context context) {
        this(context, null);
    }

    public BaseLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Width and height of the crop frame in pixels. */
    public abstract float getFrameWidth();

    public abstract float getFrameHeight();

    /** The crop frame in this view's coordinates. */
    public RectF getFrame() {
        float w = Math.min(getFrameWidth(), getWidth());
        float h = Math.min(getFrameHeight(), getHeight());
        float left = (getWidth() - w) / 2f;
        float top = (getHeight() - h) / 2f;
        return new RectF(left, top, left + w, top + h);
    }
}
