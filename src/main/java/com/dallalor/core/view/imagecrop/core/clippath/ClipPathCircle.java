/*
 * A circular crop frame: its size is the diameter, and its path is the largest circle centred in
 * the given rect.
 */
package com.dallalor.core.view.imagecrop.core.clippath;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * A round crop frame of the given radius.
 */
public class ClipPathCircle extends ClipPath {

    private final float radius;

    public ClipPathCircle(float radius) {
        this.radius = radius;
    }

    @Override
    public float getWidth() {
        return radius * 2;
    }

    @Override
    public float getHeight() {
        return radius * 2;
    }

    @Override
    public Path getPath(RectF frame) {
        Path path = new Path();
        // Uses the shorter side, since the layer may clamp the frame to the view; radius 600 in a
        // 1080x1920 view draws radius 540.
        path.addCircle(frame.centerX(), frame.centerY(), Math.min(frame.width(), frame.height()) / 2f, Path.Direction.CW);
        return path;
    }
}
