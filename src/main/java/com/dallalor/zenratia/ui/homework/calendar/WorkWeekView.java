/*
 * Week-row version of the homework calendar cell, using the same scheme keywords as the month
 * view. 选中 sets the selected circle and paint, status keywords including 有事件 decide the bottom
 * dot, and 没任务 plus range choose the text paint. With a single row, cy comes from onPreviewHook
 * and dot positions use no y offset.
 */
package com.dallalor.zenratia.ui.homework.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;
import com.dallalor.core.util.StringUtil;
import com.dallalor.core.util.UIUtil;
import com.dallalor.zenratia.R;

public class WorkWeekView extends WeekView {


    // 圆点标记的画笔
    private Paint mPointPaint = new Paint();
    private float mPointRadius;
    private int mPointBottomMargin;
    private int mRadius;
    private float cy ;

    public WorkWeekView(Context context) {
        super(context);
        mPointPaint.setAntiAlias(true);
        mPointPaint.setStyle(Paint.Style.FILL);

        mPointRadius = UIUtil.dp2px(context, 1.5f);
        mPointBottomMargin = UIUtil.dp2px(context, 3);

        setBackgroundResource(R.color.real_white);
    }

    @Override
    protected void onPreviewHook() {
        mRadius = UIUtil.dp2px(getContext(), 11);
        // Circle centre 6 dp above the baseline, refreshed on each preview pass.
        cy = mTextBaseLine - UIUtil.dp2px(getContext(), 6f);
    }


    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {

        final String scheme = calendar.getScheme();

        // A null or empty scheme draws no markers.
        if (StringUtil.isEmpty(scheme)) {
            return;
        }
        int cx = x + mItemWidth / 2;

        final boolean selected= scheme.contains("选中");

        if (selected) {
            canvas.drawCircle(cx, cy, mRadius, mSelectedPaint);
        }

        // 根据任务状态判断是否绘制底部的圆点
        boolean drawPoint = scheme.contains("已完成") || (!scheme.contains("没任务") && (scheme.contains("未开始") ? !selected : (scheme.contains("未完成") || scheme.contains("有事件"))));

        // Dot rules match WorkMonthView: 已完成 always, otherwise none for 没任务, 未开始 only when
        // unselected, else 未完成 or 有事件.
        if(drawPoint){
            mPointPaint.setColor(calendar.getSchemeColor());

            canvas.drawCircle(cx, mItemHeight - mPointBottomMargin, mPointRadius, mPointPaint);
        }

    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        mSelectTextPaint.getFontMetricsInt();

        // Lifted by the dot radius, with no row offset.
        float top =  mTextBaseLine - mPointRadius;

        String scheme = calendar.getScheme();
        // Selected days return early with the select paint.
        if(hasScheme && scheme != null && scheme.contains("选中")){
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    top,
                    mSelectTextPaint);
            return;
        }

        boolean isNoTask = false;
        // An empty or null scheme counts as having tasks.
        if(!StringUtil.isEmpty(scheme) && scheme.contains("没任务")){
            isNoTask = true;
        }

        // 在范围内且有任务时用本月画笔，其余用其他月画笔
        if(isInRange(calendar) && !isNoTask){
            // Unlike WorkMonthView, in-range days with tasks get the current-month paint even when
            // they fall outside the current month.
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    top,
                    mCurMonthTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    top,
                    mOtherMonthTextPaint);
        }


    }

    /**
     * 选中样式已在 onDrawScheme 中绘制
     */
    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        // Returning true leaves the selected style to onDrawScheme.
        return true;
    }
}
