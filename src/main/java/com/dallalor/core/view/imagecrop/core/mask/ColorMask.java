package com.dallalor.core.view.imagecrop.core.mask;

/**
 * The colour that covers the image outside the crop frame.
 */
public class ColorMask {

    private final int color;

    public ColorMask(int color) {
        this.color = color;
    }

    /** Black at 60% opacity. */
    public static ColorMask getTranslucentMask() {
        return new ColorMask(0x99000000);
    }

    public int getColor() {
        return color;
    }
}
