/*
 * Collects text in one SpannableStringBuilder and covers each label's characters with a
 * ReplacementSpan that measures and paints them itself, so the text view lays the label out as a
 * single box. build returns that same builder, not a copy, so appending afterwards changes text
 * already handed out.
 */
package com.dallalor.core.myspan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.widget.TextView;

/**
 * Builds text that mixes plain words with labels (SpecialLabelUnit) drawn as little badges.
 */
public class SimplifySpanBuild {

    private final Context context;
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    /**
     * The TextView argument is not stored; only the context is used, for converting sp to pixels.
     */
    public SimplifySpanBuild(Context context, TextView textView) {
        this.context = context;
    }

    public SimplifySpanBuild appendNormalText(String text) {
        if (text != null) {
            builder.append(text);
        }
        return this;
    }

    public SimplifySpanBuild appendSpecialUnit(SpecialLabelUnit unit) {
        // Empty labels add nothing, so no zero-width span is created.
        if (unit.text.isEmpty()) {
            return this;
        }
        int start = builder.length();
        builder.append(unit.text);
        // Converts sp to pixels with the display's scaledDensity: 12 sp at 3.0 gives 36 px,
        // independent of the surrounding text size.
        float textSize = unit.textSizeSp * context.getResources().getDisplayMetrics().scaledDensity;
        // EXCLUSIVE_EXCLUSIVE keeps text appended right after the label out of the span.
        builder.setSpan(new LabelSpan(unit, textSize), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableStringBuilder build() {
        return builder;
    }

    private static class LabelSpan extends ReplacementSpan {
        private final SpecialLabelUnit unit;
        private final float textSize;

        LabelSpan(SpecialLabelUnit unit, float textSize) {
            this.unit = unit;
            this.textSize = textSize;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // Works on a copy so setting the label size leaves the text view's paint unchanged.
            Paint p = new Paint(paint);
            p.setTextSize(textSize);
            // Width reserved in the line is the text width at the label size plus left and right
            // padding: 40.4 px of text with 6 px each side gives 40 + 12 = 52.
            return Math.round(p.measureText(text, start, end)) + unit.paddingLeft + unit.paddingRight;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                         int bottom, Paint paint) {
            Paint p = new Paint(paint);
            p.setTextSize(textSize);
            Paint.FontMetrics fm = p.getFontMetrics();
            // Height spans the label font's ascent to descent, and vertical padding is added on
            // top.
            float textHeight = fm.descent - fm.ascent;
            float height = textHeight + unit.paddingTop + unit.paddingBottom;
            float width = p.measureText(text, start, end) + unit.paddingLeft + unit.paddingRight;
            float boxTop;
            if (unit.gravity == SpecialLabelUnit.GRAVITY_TOP) {
                boxTop = top;
            } else if (unit.gravity == SpecialLabelUnit.GRAVITY_BOTTOM) {
                boxTop = bottom - height;
            } else {
                // Centre and any unknown gravity place the box midway between line top and bottom:
                // top 0, bottom 60 and height 40 give boxTop 10.
                boxTop = top + (bottom - top - height) / 2f;
            }
            RectF box = new RectF(x, boxTop, x + width, boxTop + height);
            p.setStyle(Paint.Style.FILL);
            p.setColor(unit.bgColor);
            canvas.drawRoundRect(box, unit.bgRadius, unit.bgRadius, p);
            if (unit.borderWidth > 0) {
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(unit.borderWidth);
                p.setColor(unit.borderColor);
                // A stroke is centred on its path, so the rectangle is inset by half the width to
                // keep the border inside the filled box.
                float half = unit.borderWidth / 2f;
                canvas.drawRoundRect(new RectF(box.left + half, box.top + half, box.right - half, box.bottom - half),
                        unit.bgRadius, unit.bgRadius, p);
            }
            p.setStyle(Paint.Style.FILL);
            p.setColor(unit.textColor);
            // Ascent is negative, so subtracting it puts the baseline one ascent below the padded
            // top of the box.
            canvas.drawText(text, start, end, x + unit.paddingLeft, boxTop + unit.paddingTop - fm.ascent, p);
        }
    }
}
