package com.dallalor.core.view.imagecrop.core.clippath;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * The outline of a crop frame.
 */
public abstract class ClipPath {

    public abstract float getWidth();

    public abstract float getHeight();

    /** The outline drawn inside frame. */
    public abstract Path getPath(RectF frame);
}
