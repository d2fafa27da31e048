/*
 * Week-row counterpart of the homework-detail month cell, reading the same scheme keywords. 选中
 * draws the selected circle and select-paint number, and task status keywords decide the bottom
 * dot. The host activity's homework day list plus 没任务 choose between current- and other-month
 * paint. A week is one row, so positions use no y offset, and cy is computed in onPreviewHook and
 * reused for every selected circle.
 */
package com.dallalor.zenratia.ui.homework.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;
import com.dallalor.core.util.ListUtil;
import com.dallalor.core.util.StringUtil;
import com.dallalor.core.util.UIUtil;
import com.dallalor.zenratia.R;
import com.dallalor.zenratia.entity.HomeWorkGroupEntity;
import com.dallalor.zenratia.ui.homework.detail.HomeWorkDetailActivity;
import com.dallalor.zenratia.util.CalendarViewUtil;

public class WorkDetailWeekView extends WeekView {

    private int mRadius;
    // 圆点标记的画笔
    private Paint mPointPaint;
    private float mPointRadius;
    private int mPointBottomMargin;
    private float cy ;
    /**
     * Assigned only for a HomeWorkDetailActivity context; onDrawText dereferences it for each
     * in-range unselected day, so the view needs that context.
     */
    private HomeWorkDetailActivity mActivity;
    public WorkDetailWeekView(Context context) {
        super(context);

        if(getContext() instanceof HomeWorkDetailActivity)
            mActivity = (HomeWorkDetailActivity)getContext();
        mPointPaint = new Paint();
        mPointPaint.setAntiAlias(true);
        mPointPaint.setStyle(Paint.Style.FILL);

        mPointRadius = UIUtil.dp2px(context, 1.5f);
        mPointBottomMargin = UIUtil.dp2px(context, 3);

        setBackgroundResource(R.color.real_white);
    }

    @Override
    protected void onPreviewHook() {
        mRadius = UIUtil.dp2px(getContext(), 11);
        // Circle centre sits 6 dp above the text baseline, recomputed from the current
        // mTextBaseLine on each preview pass.
        cy = mTextBaseLine - UIUtil.dp2px(getContext(), 6f);
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {

        final String scheme = calendar.getScheme();

        // No scheme means no circle and no dot.
        if (StringUtil.isEmpty(scheme)) {
            return;
        }
        int cx = x + mItemWidth / 2;

        final boolean selected= scheme.contains("选中");

        if (selected) {
            canvas.drawCircle(cx, cy, mRadius, mSelectedPaint);
        }

        // 根据任务状态判断是否绘制底部的圆点
        boolean drawPoint = scheme.contains("已完成") || (!scheme.contains("没任务") && (scheme.contains("未开始") ? !selected : scheme.contains("未完成"))) ;

        // Same dot rules as the detail month view: 已完成 forces a dot, 没任务 blocks one, 未开始 shows one
        // only when unselected, otherwise 未完成 is needed. A scheme of just 有事件 draws nothing here.
        if(drawPoint){
            mPointPaint.setColor(calendar.getSchemeColor());

            // The dot is measured from the row top, mPointBottomMargin above the cell bottom, in
            // the scheme colour.
            canvas.drawCircle(cx, mItemHeight - mPointBottomMargin, mPointRadius, mPointPaint);
        }

    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        mSelectTextPaint.getFontMetricsInt();

        // Text baseline lifted by the dot radius; no row offset is added in a week row.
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

        // 判断该日期是否在作业日期内
        String key = "";
        // Same in/out test as the month view: the day is in range, the activity entity is present
        // with a non-empty dayArr, and the converted day string is listed there.
        if(!isInRange(calendar)){
            key = "out";
        } else {
            HomeWorkGroupEntity homeWorkGroupEntity = mActivity.getHomeWorkGroupEntity();
            if(homeWorkGroupEntity == null || ListUtil.isEmpty(homeWorkGroupEntity.dayArr)){
                key = "out";
            } else {
                key = CalendarViewUtil.INSTANCE.fromCalendarToMyDay(calendar);
                if(!homeWorkGroupEntity.dayArr.contains(key)){
                    key = "out";
                } else {
                    key = "in";
                }
            }
        }

        // Null or empty schemes count as having tasks.
        boolean isNoTask = (StringUtil.isEmpty(scheme) ? false : scheme.contains("没任务"));

        // 在作业日期内且有任务时用本月画笔，其余用其他月画笔
        if(key.equals("in") && !isNoTask){
            // Listed homework days with tasks get the current-month paint; everything else,
            // including any scheme containing 没任务, gets the other-month paint.
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    top,
                    mCurMonthTextPaint);
            return;
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    top,
                    mOtherMonthTextPaint);
            return;
        }
    }

    /**
     * 选中样式已在 onDrawScheme 中绘制
     */
    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        // Returns true without drawing, so the selected circle comes from onDrawScheme.
        return true;
    }
}
