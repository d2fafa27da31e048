/*
 * Shows a face drawable inside text as a square of the given size in pixels, loading it from the
 * resource id on the first getDrawable and reusing it after.
 */
package com.dallalor.zenratia.widget.faceview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

public class StaticFaceSpan extends DynamicDrawableSpan {

    private Drawable mDrawable;
    private final Context mContext;
    private final int mResourceId;
    private final int mSize;

    public StaticFaceSpan(Context context, final int resourceId, final int size) {
        mContext = context;
        mResourceId = resourceId;
        mSize = size;
    }

    @Override
    public Drawable getDrawable() {
        if (mDrawable == null) {
            // A failed load leaves mDrawable null and returns null, so the next call tries to load
            // again.
            try {
                mDrawable = mContext.getResources().getDrawable(mResourceId);
                mDrawable.setBounds(0, 0, mSize, mSize);
            } catch (Exception e) {
            }
        }

        return mDrawable;
    }
}
