/*
 * A square crop frame of side by side pixels whose outline is the frame rectangle itself.
 */
package com.dallalor.core.view.imagecrop.core.clippath;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * A square crop frame with sides of the given length.
 */
public class ClipPathSquare extends ClipPath {

    private final float side;

    public ClipPathSquare(float side) {
        this.side = side;
    }

    @Override
    public float getWidth() {
        return side;
    }

    @Override
    public float getHeight() {
        return side;
    }

    @Override
    public Path getPath(RectF frame) {
        Path path = new Path();
        // Follows the frame exactly, so a side longer than the view yields a clamped rectangle,
        // e.g. 1200 in a 1080x1920 view gives 1080x1200.
        path.addRect(frame, Path.Direction.CW);
        return path;
    }
}
