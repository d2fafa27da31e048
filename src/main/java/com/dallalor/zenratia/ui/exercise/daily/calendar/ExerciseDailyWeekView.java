/*
 * Week-row version of the daily-exercise calendar cell. Marked days get a centred circle and the
 * scheme text paint, in-range days the current-month paint, and the rest the other-month paint. A
 * week view is a single row, so vertical positions use only mItemHeight and mTextBaseLine with no
 * row offset.
 */
package com.dallalor.zenratia.ui.exercise.daily.calendar;

import android.content.Context;
import android.graphics.Canvas;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;
import com.dallalor.zenratia.R;

public class ExerciseDailyWeekView extends WeekView {

    private int mRadius;

    public ExerciseDailyWeekView(Context context) {
        super(context);
        setBackgroundResource(R.color.real_white);
    }

    @Override
    protected void onPreviewHook() {
        // Same sizing as the month view: about five-elevenths of the cell's shorter side,
        // truncated by integer division.
        mRadius = Math.min(mItemWidth, mItemHeight) / 11 * 5;
    }


    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2, mRadius, mSchemePaint);
    }


    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        final int cx = x + mItemWidth / 2;
        // Resets the current-month paint colour on every text draw, so a colour set on that paint
        // elsewhere does not last past the next draw.
        mCurMonthTextPaint.setColor(0xff333333);

        mSelectTextPaint.getFontMetricsInt();

        if (hasScheme) {
            // 有标记时用标记画笔绘制
            canvas.drawText(String.valueOf(calendar.getDay()), cx,
                    mTextBaseLine,
                    mSchemeTextPaint);
        } else if (isInRange(calendar)) {
            // Unlike the month view, in-range days here use the current-month paint whether or not
            // they belong to the current month.
            canvas.drawText(String.valueOf(calendar.getDay()), cx,
                    mTextBaseLine,
                    mCurMonthTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx,
                    mTextBaseLine,
                    mOtherMonthTextPaint);
        }

    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        // Returning true with no drawing lets a selected marked day still show its scheme circle.
        return true;
    }
}
