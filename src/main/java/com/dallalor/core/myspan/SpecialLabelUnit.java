package com.dallalor.core.myspan;

/**
 * A label inside text: its words in a colour and size (sp) on a rounded background, with optional
 * border and padding (px). Gravity: 1 top, 2 centre, 3 bottom of the line.
 */
public class SpecialLabelUnit {

    public static final int GRAVITY_TOP = 1;
    public static final int GRAVITY_CENTER = 2;
    public static final int GRAVITY_BOTTOM = 3;

    final String text;
    final int textColor;
    final float textSizeSp;
    final int bgColor;
    int borderColor;
    int borderWidth;
    int paddingTop;
    int paddingBottom;
    int paddingLeft;
    int paddingRight;
    int bgRadius;
    int gravity = GRAVITY_CENTER;

    public SpecialLabelUnit(String text, int textColor, float textSizeSp, int bgColor) {
        this.text = text == null ? "" : text;
        this.textColor = textColor;
        this.textSizeSp = textSizeSp;
        this.bgColor = bgColor;
    }

    public SpecialLabelUnit showBorder(int color, int width) {
        this.borderColor = color;
        this.borderWidth = width;
        return this;
    }

    /** The same padding on all four sides. */
    public SpecialLabelUnit setPadding(int padding) {
        paddingTop = paddingBottom = paddingLeft = paddingRight = padding;
        return this;
    }

    public SpecialLabelUnit setPaddingLeft(int padding) {
        paddingLeft = padding;
        return this;
    }

    public SpecialLabelUnit setPaddingRight(int padding) {
        paddingRight = padding;
        return this;
    }

    public SpecialLabelUnit setLabelBgRadius(int radius) {
        bgRadius = radius;
        return this;
    }

    public SpecialLabelUnit setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }
}
