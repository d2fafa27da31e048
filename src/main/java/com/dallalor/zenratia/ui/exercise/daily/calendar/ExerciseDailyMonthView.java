/*
 * Month cells for a daily-exercise calendar. Each marked day gets a circle behind its number,
 * about five-elevenths of the cell's shorter side. The number is drawn with the scheme,
 * current-month or other-month paint, chosen by marking and range. mRadius is set in onPreviewHook
 * and used by onDrawScheme, so it must be computed before schemes are drawn.
 */
package com.dallalor.zenratia.ui.exercise.daily.calendar;

import android.content.Context;
import android.graphics.Canvas;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;
import com.dallalor.core.util.LogUtil;
import com.dallalor.core.util.TimeUtil;
import com.dallalor.zenratia.R;

public class ExerciseDailyMonthView extends MonthView {

    private int mRadius;

    public ExerciseDailyMonthView(Context context) {
        super(context);
        setBackgroundResource(R.color.real_white);
    }

    @Override
    protected void onPreviewHook() {
        // Integer division runs first: a 100 px shorter side gives 100 / 11 = 9, then 9 * 5 = 45
        // px.
        mRadius = Math.min(mItemWidth, mItemHeight) / 11 * 5;
    }


    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        // Centres the circle in the cell whose top-left is (x, y); mSchemePaint supplies the
        // colour.
        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight / 2, mRadius, mSchemePaint);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme,  boolean isSelected) {
        LogUtil.writeDebug("PaperDailyMonthView" + " onDrawText:calendar " + calendar );
        final int cx = x + mItemWidth / 2;
        // mTextBaseLine is measured from the cell top, so adding y puts the number on this row's
        // baseline.
        final int top = (int) (y + mTextBaseLine);

        if (hasScheme) {
          LogUtil.writeDebug("月视图:onDrawText-" + calendar.getScheme() + "，日期：" + TimeUtil.getyMdForamtStr(calendar.getTimeInMillis()));
        }

        boolean isInRange = isInRange(calendar);

        if (hasScheme) {
            // 有标记时用标记画笔绘制
            canvas.drawText(String.valueOf(calendar.getDay()), cx,
                    top,
                    mSchemeTextPaint);
        } else if (isInRange) {
          // In-range days still split by month: days of adjacent months shown in the grid take the
          // other-month paint.
          canvas.drawText(String.valueOf(calendar.getDay()), cx,
              top,
              calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        } else {
           // Days outside the range always take the other-month paint, even when they fall in the
           // current month.
           canvas.drawText(String.valueOf(calendar.getDay()), cx,
               top,
               mOtherMonthTextPaint);
        }

    }


    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        // Draws nothing for selection; returning true lets a selected marked day still get its
        // scheme circle.
        return true;
    }


}
