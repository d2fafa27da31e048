/*
 * Month cells for the homework calendar, styled entirely from keywords in each day's scheme
 * string. onDrawScheme draws an 11 dp selected circle for 选中, and a bottom dot in the scheme
 * colour by task status, counting 有事件 as well. onDrawText uses the select paint for selected days
 * and otherwise applies the range, 没任务 and current-month checks.
 */
package com.dallalor.zenratia.ui.homework.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;
import com.dallalor.core.util.StringUtil;
import com.dallalor.core.util.UIUtil;
import com.dallalor.zenratia.R;

public class WorkMonthView extends MonthView {

    // 圆点标记的画笔
    private Paint mPointPaint = new Paint();

    // 选中圆的半径
    private int mRadius;
    // 圆点的半径与底部间距
    private float mPointRadius;
    private int mPointBottomMargin;

    public WorkMonthView(Context context) {
        super(context);
        mPointPaint.setAntiAlias(true);
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setTextAlign(Paint.Align.CENTER);

        mPointRadius = UIUtil.dp2px(context, 1.5f);
        mPointBottomMargin = UIUtil.dp2px(context, 3);

        setBackgroundResource(R.color.real_white);
    }



    @Override
    protected void onPreviewHook() {

        // Radius is fixed at 11 dp, independent of cell size.
        mRadius = UIUtil.dp2px(getContext(), 11);
    }




    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        final String scheme = calendar.getScheme();
        // Empty or null schemes skip both markers.
        if(StringUtil.isEmpty(scheme)){
            return;
        }

        int cx = x + mItemWidth / 2;
        // 如果是选中的那一天
        final boolean selected = scheme.contains("选中");
        if(selected){
            // Centred 6 dp above this row's text baseline so the circle encloses the number.
            canvas.drawCircle(cx,  y + (mTextBaseLine - UIUtil.dp2px(getContext(), 6)), mRadius, mSelectedPaint);
        }

        // 根据任务状态判断是否绘制底部的圆点
        boolean drawPoint = scheme.contains("已完成") || (!scheme.contains("没任务") && (scheme.contains("未开始") ? !selected : (scheme.contains("未完成") || scheme.contains("有事件"))));

        // 已完成 always draws a dot, and otherwise 没任务 blocks one. 未开始 draws only when unselected,
        // and other schemes need 未完成 or 有事件. For example, 有事件 alone gives a dot, but a selected
        // 有事件未开始 day does not.
        if(drawPoint){
            mPointPaint.setColor(calendar.getSchemeColor());

            // The dot sits mPointBottomMargin above the bottom of this row's cell.
            canvas.drawCircle(cx,  y + mItemHeight - mPointBottomMargin,  mPointRadius, mPointPaint);
        }
    }



    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {


        int cx = x + mItemWidth / 2;
        // Baseline lifted by the dot radius within this row.
        float top = mTextBaseLine + y - mPointRadius;

        String scheme = calendar.getScheme();
        // Selected days use the select paint and skip the remaining checks.
        if(hasScheme && scheme != null && scheme.contains("选中")){
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    top,
                    mSelectTextPaint);
            return;
        }


        boolean isNoTask = false;
        // A null or empty scheme leaves isNoTask false.
        if(!StringUtil.isEmpty(scheme) && scheme.contains("没任务")){
            isNoTask = true;
        }

        // 在范围内且有任务时按是否本月选择画笔，其余用其他月画笔
        if(isInRange(calendar) && !isNoTask){
            // In-range days with tasks still split by month: days of adjacent months take the
            // other-month paint.
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    top,
                    calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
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
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        // Returns true with no drawing, leaving the selected circle to onDrawScheme.
        return true;
    }
}
