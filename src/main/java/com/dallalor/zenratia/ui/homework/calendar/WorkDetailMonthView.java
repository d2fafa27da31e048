/*
 * Month cells for the homework-detail calendar, driven by keywords inside each day's scheme
 * string. onDrawScheme draws the selected circle when the scheme holds 选中, and a small bottom dot
 * in the scheme colour according to task status. onDrawText picks the number's paint from
 * selection, the host activity's list of homework days and the 没任务 keyword. The view must be built
 * with a HomeWorkDetailActivity context, because onDrawText reads that activity's group entity for
 * every in-range unselected day.
 */
package com.dallalor.zenratia.ui.homework.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;
import com.dallalor.core.util.ListUtil;
import com.dallalor.core.util.StringUtil;
import com.dallalor.core.util.UIUtil;
import com.dallalor.zenratia.R;
import com.dallalor.zenratia.entity.HomeWorkGroupEntity;
import com.dallalor.zenratia.ui.homework.detail.HomeWorkDetailActivity;
import com.dallalor.zenratia.util.CalendarViewUtil;

public class WorkDetailMonthView extends MonthView {

    private int mRadius;
    // 圆点标记的画笔
    private Paint mPointPaint;
    private float mPointRadius;
    private int mPointBottomMargin;
    /**
     * Set only when the context is a HomeWorkDetailActivity; otherwise it stays null.
     */
    private HomeWorkDetailActivity mActivity;

    public WorkDetailMonthView(Context context) {
        super(context);

        if(getContext() instanceof HomeWorkDetailActivity) {
            mActivity = (HomeWorkDetailActivity)getContext();
        }

        mPointPaint = new Paint();
        mPointPaint.setAntiAlias(true);
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setTextAlign(Paint.Align.CENTER);

        // Dot radius and bottom gap are fixed in dp at construction; only mRadius is set in
        // onPreviewHook.
        mPointRadius = UIUtil.dp2px(context, 1.5f);
        mPointBottomMargin = UIUtil.dp2px(context, 3);

        setBackgroundResource(R.color.real_white);


    }


    @Override
    protected void onPreviewHook() {

        mRadius = UIUtil.dp2px(getContext(), 11);
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        final String scheme = calendar.getScheme();
        // Days with a null or empty scheme get neither a circle nor a dot.
        if(StringUtil.isEmpty(scheme)){
            return;
        }

        int cx = x + mItemWidth / 2;
        // 如果是选中的那一天
        final boolean selected = scheme.contains("选中");
        if(selected){
            // The circle is centred 6 dp above this row's text baseline with an 11 dp radius, so
            // it surrounds the day number.
            canvas.drawCircle(cx,  y + (mTextBaseLine - UIUtil.dp2px(getContext(), 6)), mRadius, mSelectedPaint);
        }

        // 根据任务状态判断是否绘制底部的圆点
        boolean drawPoint = scheme.contains("已完成") || (!scheme.contains("没任务") && (scheme.contains("未开始") ? !selected : scheme.contains("未完成"))) ;
       // Dot rules, in order: 已完成 always draws a dot, otherwise 没任务 suppresses it, otherwise 未开始
       // draws only when not selected, and any other scheme needs 未完成. For example, 选中未开始 gives no
       // dot while 选中已完成 gives one.
       if(drawPoint){
            mPointPaint.setColor(calendar.getSchemeColor());

            canvas.drawCircle(cx,  y + mItemHeight - mPointBottomMargin,  mPointRadius, mPointPaint);
        }



    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {


        int cx = x + mItemWidth / 2;
        // Lifts the number above the library baseline by the dot radius.
        float top = mTextBaseLine + y - mPointRadius;

        String scheme = calendar.getScheme();
        // A selected day is drawn with the select paint and returns early, skipping the range and
        // task checks.
        if(hasScheme && scheme != null && scheme.contains("选中")){
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    top,
                    mSelectTextPaint);
            return;
        }


        // 判断该日期是否在作业日期内
        String key = "";
        // key becomes in only when the day is in range, the activity has a non-empty dayArr, and
        // that list contains the day's string from fromCalendarToMyDay; every other path leaves it
        // out.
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

        // A null or empty scheme counts as having tasks.
        boolean isNoTask = (StringUtil.isEmpty(scheme) ? false : scheme.contains("没任务"));

        // 在作业日期内且有任务时用本月画笔，其余用其他月画笔
        if(key.equals("in") && !isNoTask){
            // Only listed homework days with tasks use the current-month paint, whatever month
            // they belong to; a listed day whose scheme has 没任务 falls to the other-month paint.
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
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        // Returning true without drawing lets onDrawScheme draw the selected circle for a marked
        // day.
        return true;
    }
}
