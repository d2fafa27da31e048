// Stand-in for CalendarView (com.haibin.calendarview), not served by any registry here:
// what the month and week views share: the cells, the paints the app's subclasses draw with, and clicks.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseView extends View {
    protected int mItemWidth, mItemHeight;
    protected float mTextBaseLine;
    protected Paint mCurMonthTextPaint = paint(0xFF111111);
    protected Paint mOtherMonthTextPaint = paint(0xFFBBBBBB);
    protected Paint mSchemePaint = paint(0xFFFFE4C4);
    protected Paint mSelectedPaint = paint(0xFF3F7FFF);
    protected Paint mSchemeTextPaint = paint(0xFF111111);
    protected Paint mSelectTextPaint = paint(Color.WHITE);

    CalendarView calendarView;
    final List<Calendar> items = new ArrayList<>();

    public BaseView(Context context) {
        super(context);
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
        for (Paint p : new Paint[]{mCurMonthTextPaint, mOtherMonthTextPaint, mSchemeTextPaint, mSelectTextPaint}) {
            p.setTextSize(size);
            p.setTextAlign(Paint.Align.CENTER);
        }
    }

    private static Paint paint(int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setStyle(Paint.Style.FILL);
        return p;
    }

    /** Called before drawing, once the cell size is known. */
    protected void onPreviewHook() {
    }

    protected final boolean isInRange(Calendar calendar) {
        return calendarView == null || calendarView.isInRange(calendar);
    }

    abstract int rows();

    void computeCells() {
        mItemWidth = getWidth() / 7;
        mItemHeight = calendarView == null ? getHeight() / rows() : calendarView.itemHeight;
        Paint.FontMetrics fm = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (fm.ascent + fm.descent) / 2f;
        onPreviewHook();
    }

    boolean hasScheme(Calendar day) {
        Calendar s = calendarView == null ? null : calendarView.schemeOf(day);
        if (s == null || s.getScheme() == null) return false;
        day.setScheme(s.getScheme());
        day.setSchemeColor(s.getSchemeColor());
        if (s.getSchemeColor() != 0) mSchemePaint.setColor(s.getSchemeColor());
        return true;
    }

    boolean isSelected(Calendar day) {
        return calendarView != null && calendarView.isSelected(day);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (calendarView == null ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46,
                getResources().getDisplayMetrics()) : calendarView.itemHeight) * rows();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), h);
    }

    /**
     * Only a tap on a cell is handled and passed to onDayClicked; the library's BaseView also
     * reports long presses, which this stub ignores.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) return true;
        if (event.getActionMasked() != MotionEvent.ACTION_UP || mItemWidth == 0 || mItemHeight == 0) return false;
        int col = Math.min(6, (int) (event.getX() / mItemWidth));
        int row = Math.min(rows() - 1, (int) (event.getY() / mItemHeight));
        int index = row * 7 + col;
        if (index >= 0 && index < items.size() && calendarView != null) calendarView.onDayClicked(items.get(index));
        return true;
    }
}
