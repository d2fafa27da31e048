// Stand-in for CalendarView (com.haibin.calendarview), not served by any registry here:
// a week bar over a month pager and a week pager. The page classes come from the layout attributes
// app:month_view / app:week_view (subclasses of MonthView / WeekView; plain day numbers otherwise). It keeps
// the date range, the selected day (or, once a range listener is set, the selected range) and the scheme
// map, selects a day on each page change (the default select mode), and calls its listeners when the user
// taps a day or pages; the month listener also hears the month first shown, once the view is attached.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarView extends LinearLayout {
    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnCalendarRangeSelectListener {
        void onCalendarSelectOutOfRange(Calendar calendar);

        void onSelectOutOfRange(Calendar calendar, boolean isOutOfMinRange);

        void onCalendarRangeSelect(Calendar calendar, boolean isEnd);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnWeekChangeListener {
        void onWeekChange(List<Calendar> weekCalendars);
    }

    public interface OnViewChangeListener {
        void onViewChange(boolean isMonthView);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";

    private final LinearLayout mWeekBar;
    private final View mWeekLine;
    private final ViewPager monthViewPager, weekViewPager;
    private final String monthClass, weekClass;
    final int itemHeight;
    private Calendar minDate = Calendar.of(1971, 1, 1), maxDate = Calendar.of(2055, 12, 31);
    private Calendar selected = Calendar.of(java.util.Calendar.getInstance());
    private Calendar rangeStart, rangeEnd;
    private final Map<String, Calendar> schemes = new HashMap<>();
    private boolean ignoreCurrent, syncing;
    private int shownYear;
    private OnCalendarSelectListener selectListener;
    private OnCalendarRangeSelectListener rangeListener;
    private OnMonthChangeListener monthListener;
    private OnWeekChangeListener weekListener;
    private OnViewChangeListener viewListener;
    private OnYearChangeListener yearListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        monthClass = attrs == null ? null : attrs.getAttributeValue(RES_AUTO, "month_view");
        weekClass = attrs == null ? null : attrs.getAttributeValue(RES_AUTO, "week_view");
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, getResources().getDisplayMetrics());
        mWeekBar = new LinearLayout(context);
        // The week bar labels are fixed here and always start on Sunday; the library's week bar
        // follows the week_start attribute.
        for (String d : new String[]{"日", "一", "二", "三", "四", "五", "六"}) {
            TextView t = new TextView(context);
            t.setText(d);
            t.setGravity(Gravity.CENTER);
            mWeekBar.addView(t, new LayoutParams(0, itemHeight * 2 / 3, 1));
        }
        addView(mWeekBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mWeekLine = new View(context);
        mWeekLine.setBackgroundColor(Color.LTGRAY);
        addView(mWeekLine, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        monthViewPager = new ViewPager(context);
        monthViewPager.setId(View.generateViewId());
        addView(monthViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight * 6));
        weekViewPager = new ViewPager(context);
        weekViewPager.setId(View.generateViewId());
        weekViewPager.setVisibility(GONE);
        addView(weekViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        monthViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onMonthPage(position);
            }
        });
        weekViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onWeekPage(position);
            }
        });
        rebuild();
    }

    // ---- pages ----

    private int monthCount() {
        return (maxDate.getYear() - minDate.getYear()) * 12 + maxDate.getMonth() - minDate.getMonth() + 1;
    }

    private int monthIndex(Calendar c) {
        return (c.getYear() - minDate.getYear()) * 12 + c.getMonth() - minDate.getMonth();
    }

    /**
     * Weeks always start on Sunday in this stub; the library starts them on Sunday by default but
     * can start them on Monday or Saturday through week_start or setWeekStarWithMon and
     * setWeekStarWithSat.
     */
    private java.util.Calendar weekStart(Calendar c) {
        java.util.Calendar j = c.toJava();
        j.add(java.util.Calendar.DAY_OF_MONTH, -(j.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY));
        return j;
    }

    private int weekIndex(Calendar c) {
        long days = (weekStart(c).getTimeInMillis() - weekStart(minDate).getTimeInMillis()) / 86_400_000L;
        return (int) Math.round(days / 7.0);
    }

    private List<Calendar> days(java.util.Calendar from, int count, int month) {
        List<Calendar> list = new ArrayList<>();
        java.util.Calendar j = (java.util.Calendar) from.clone();
        for (int i = 0; i < count; i++) {
            Calendar c = Calendar.of(j);
            c.setCurrentMonth(month == 0 || c.getMonth() == month);
            list.add(c);
            j.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    /**
     * Every month page holds six rows, 42 days, as in the library's default mode; the library can
     * also show only the month's own days or fit the rows to the month, which this stub cannot.
     */
    private List<Calendar> monthDays(int index) {
        Calendar first = Calendar.of(minDate.getYear() + (minDate.getMonth() - 1 + index) / 12, (minDate.getMonth() - 1 + index) % 12 + 1, 1);
        return days(weekStart(first), 42, first.getMonth());
    }

    private List<Calendar> weekDays(int index) {
        java.util.Calendar start = weekStart(minDate);
        start.add(java.util.Calendar.DAY_OF_MONTH, index * 7);
        return days(start, 7, 0);
    }

    private BaseView newPage(String className, boolean month) {
        if (className != null) {
            try {
                return (BaseView) Class.forName(className).getConstructor(Context.class).newInstance(getContext());
            } catch (ReflectiveOperationException | ClassCastException ignored) {
                // falls back to the plain page below
            }
        }
        return month ? new MonthView(getContext()) {
            @Override protected boolean onDrawSelected(Canvas c, Calendar d, int x, int y, boolean s) { drawPlainSelected(this, c, x, y); return true; }
            @Override protected void onDrawScheme(Canvas c, Calendar d, int x, int y) { drawPlainScheme(this, c, x, y); }
            @Override protected void onDrawText(Canvas c, Calendar d, int x, int y, boolean s, boolean sel) { drawPlainText(this, c, d, x, y, sel); }
        } : new WeekView(getContext()) {
            @Override protected boolean onDrawSelected(Canvas c, Calendar d, int x, boolean s) { drawPlainSelected(this, c, x, 0); return true; }
            @Override protected void onDrawScheme(Canvas c, Calendar d, int x) { drawPlainScheme(this, c, x, 0); }
            @Override protected void onDrawText(Canvas c, Calendar d, int x, boolean s, boolean sel) { drawPlainText(this, c, d, x, 0, sel); }
        };
    }

    private static void drawPlainSelected(BaseView v, Canvas c, int x, int y) {
        c.drawCircle(x + v.mItemWidth / 2f, y + v.mItemHeight / 2f, Math.min(v.mItemWidth, v.mItemHeight) * 0.4f, v.mSelectedPaint);
    }

    private static void drawPlainScheme(BaseView v, Canvas c, int x, int y) {
        c.drawCircle(x + v.mItemWidth / 2f, y + v.mItemHeight - 6, 4, v.mSchemePaint);
    }

    private static void drawPlainText(BaseView v, Canvas c, Calendar d, int x, int y, boolean selected) {
        c.drawText(String.valueOf(d.getDay()), x + v.mItemWidth / 2f, y + v.mTextBaseLine,
                selected ? v.mSelectTextPaint : d.isCurrentMonth() && v.isInRange(d) ? v.mCurMonthTextPaint : v.mOtherMonthTextPaint);
    }

    private class Pages extends PagerAdapter {
        final boolean month;

        Pages(boolean month) {
            this.month = month;
        }

        @Override
        public int getCount() {
            return month ? monthCount() : weekIndex(maxDate) + 1;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            BaseView page = newPage(month ? monthClass : weekClass, month);
            page.calendarView = CalendarView.this;
            page.items.addAll(month ? monthDays(position) : weekDays(position));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }

    private void rebuild() {
        syncing = true;
        monthViewPager.setAdapter(new Pages(true));
        weekViewPager.setAdapter(new Pages(false));
        Calendar at = isInRange(selected) ? selected : minDate;
        monthViewPager.setCurrentItem(monthIndex(at), false);
        weekViewPager.setCurrentItem(weekIndex(at), false);
        shownYear = at.getYear();
        syncing = false;
    }

    private void redraw() {
        for (ViewPager p : new ViewPager[]{monthViewPager, weekViewPager}) {
            for (int i = 0; i < p.getChildCount(); i++) p.getChildAt(i).invalidate();
        }
    }

    private void show(Calendar day) {
        syncing = true;
        monthViewPager.setCurrentItem(monthIndex(day), false);
        weekViewPager.setCurrentItem(weekIndex(day), false);
        syncing = false;
        redraw();
    }

    private void onMonthPage(int position) {
        if (syncing) return;
        List<Calendar> days = monthDays(position);
        Calendar first = days.get(15);
        int year = first.getYear(), month = first.getMonth();
        if (rangeListener == null) {
            Calendar today = Calendar.of(java.util.Calendar.getInstance());
            Calendar pick;
            if (!ignoreCurrent && today.getYear() == year && today.getMonth() == month) pick = today;
            else {
                int max = Calendar.of(year, month, 1).toJava().getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
                pick = Calendar.of(year, month, ignoreCurrent ? Math.min(selected.getDay(), max) : 1);
            }
            if (!isInRange(pick)) pick = pick.key() < minDate.key() ? minDate : maxDate;
            selected = pick;
            syncing = true;
            weekViewPager.setCurrentItem(weekIndex(pick), false);
            syncing = false;
        }
        redraw();
        if (monthListener != null) monthListener.onMonthChange(year, month);
        if (year != shownYear) {
            shownYear = year;
            if (yearListener != null) yearListener.onYearChange(year);
        }
        if (rangeListener == null && selectListener != null) selectListener.onCalendarSelect(selected, false);
    }

    private void onWeekPage(int position) {
        if (syncing) return;
        List<Calendar> days = weekDays(position);
        if (rangeListener == null && !days.contains(selected)) {
            for (Calendar d : days) {
                if (isInRange(d)) {
                    selected = d;
                    break;
                }
            }
            syncing = true;
            monthViewPager.setCurrentItem(monthIndex(selected), false);
            syncing = false;
        }
        redraw();
        if (weekListener != null) weekListener.onWeekChange(days);
        if (rangeListener == null && selectListener != null) selectListener.onCalendarSelect(selected, false);
    }

    // ---- used by the pages and CalendarLayout ----

    boolean isInRange(Calendar day) {
        return day.key() >= minDate.key() && day.key() <= maxDate.key();
    }

    boolean isSelected(Calendar day) {
        if (rangeListener != null) {
            if (rangeStart == null) return false;
            Calendar end = rangeEnd == null ? rangeStart : rangeEnd;
            return day.key() >= rangeStart.key() && day.key() <= end.key();
        }
        return day.equals(selected);
    }

    Calendar schemeOf(Calendar day) {
        return schemes.get(day.toString());
    }

    void onDayClicked(Calendar day) {
        Calendar clicked = Calendar.of(day.getYear(), day.getMonth(), day.getDay());
        if (!isInRange(clicked)) {
            if (rangeListener != null) rangeListener.onCalendarSelectOutOfRange(clicked);
            else if (selectListener != null) selectListener.onCalendarOutOfRange(clicked);
            return;
        }
        if (rangeListener != null) {
            // Range length is not limited here, so onSelectOutOfRange is never called; the library
            // calls it when a range breaks the minimum or maximum set by setSelectRange.
            boolean end = rangeStart != null && rangeEnd == null && clicked.key() >= rangeStart.key();
            if (end) rangeEnd = clicked;
            else {
                rangeStart = clicked;
                rangeEnd = null;
            }
            redraw();
            rangeListener.onCalendarRangeSelect(clicked, end);
            return;
        }
        selected = clicked;
        show(clicked);
        if (selectListener != null) selectListener.onCalendarSelect(clicked, true);
    }

    void notifyViewChange(boolean isMonthView) {
        if (!isMonthView) show(selected);
        if (viewListener != null) viewListener.onViewChange(isMonthView);
    }

    // ---- API ----

    public ViewPager getMonthViewPager() {
        return monthViewPager;
    }

    public ViewPager getWeekViewPager() {
        return weekViewPager;
    }

    /**
     * An end before the start is clamped to the start here; the library returns without changing
     * the range then.
     */
    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        minDate = Calendar.of(minYear, minMonth, minDay);
        maxDate = Calendar.of(maxYear, maxMonth, maxDay);
        if (maxDate.key() < minDate.key()) maxDate = minDate;
        rebuild();
    }

    public void setSchemeDate(Map<String, Calendar> map) {
        schemes.clear();
        if (map != null) schemes.putAll(map);
        redraw();
    }

    /**
     * Only the chosen range ends are cleared; range mode stays on while a range listener is set,
     * whereas the library's setSelectDefaultMode switches the select mode back to default.
     */
    public void setSelectDefaultMode() {
        rangeStart = rangeEnd = null;
    }

    public void setLastMonthViewSelectDayIgnoreCurrent() {
        ignoreCurrent = true;
    }

    public void setWeeColor(int weekBackground, int weekTextColor) {
        mWeekBar.setBackgroundColor(weekBackground);
        for (int i = 0; i < mWeekBar.getChildCount(); i++) ((TextView) mWeekBar.getChildAt(i)).setTextColor(weekTextColor);
    }

    public int getCurYear() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
    }

    public int getCurMonth() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
    }

    /** Every day of the selected range, or an empty list until both ends are chosen. */
    public List<Calendar> getSelectCalendarRange() {
        List<Calendar> list = new ArrayList<>();
        if (rangeStart == null || rangeEnd == null) return list;
        java.util.Calendar j = rangeStart.toJava();
        while (Calendar.of(j).key() <= rangeEnd.key()) {
            list.add(Calendar.of(j));
            j.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    /** Selects the day and shows its month and week; the select listener hears it as not clicked. */
    public void scrollToCalendar(int year, int month, int day) {
        Calendar target = Calendar.of(year, month, day);
        if (!isInRange(target)) return;
        boolean monthChanged = monthIndex(target) != monthViewPager.getCurrentItem();
        selected = target;
        show(target);
        if (monthChanged && monthListener != null) monthListener.onMonthChange(year, month);
        if (year != shownYear) {
            shownYear = year;
            if (yearListener != null) yearListener.onYearChange(year);
        }
        if (rangeListener == null && selectListener != null) selectListener.onCalendarSelect(target, false);
    }

    public void scrollToCurrent() {
        Calendar today = Calendar.of(java.util.Calendar.getInstance());
        scrollToCalendar(today.getYear(), today.getMonth(), today.getDay());
    }

    public void scrollToNext() {
        scrollToNext(false);
    }

    public void scrollToNext(boolean smooth) {
        ViewPager p = monthViewPager.getVisibility() == VISIBLE ? monthViewPager : weekViewPager;
        if (p.getCurrentItem() + 1 < p.getAdapter().getCount()) p.setCurrentItem(p.getCurrentItem() + 1, smooth);
    }

    public void scrollToPre() {
        scrollToPre(false);
    }

    public void scrollToPre(boolean smooth) {
        ViewPager p = monthViewPager.getVisibility() == VISIBLE ? monthViewPager : weekViewPager;
        if (p.getCurrentItem() > 0) p.setCurrentItem(p.getCurrentItem() - 1, smooth);
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener l) { selectListener = l; }
    /**
     * Setting a range listener is what turns range selection on in this stub; the library keeps
     * the listener apart from the select mode, which it takes from select_mode or
     * setSelectRangeMode.
     */
    public void setOnCalendarRangeSelectListener(OnCalendarRangeSelectListener l) { rangeListener = l; }
    public void setOnMonthChangeListener(OnMonthChangeListener l) {
        monthListener = l;
        post(() -> {
            Calendar shown = monthDays(monthViewPager.getCurrentItem()).get(15);
            if (monthListener != null) monthListener.onMonthChange(shown.getYear(), shown.getMonth());
        });
    }
    public void setOnWeekChangeListener(OnWeekChangeListener l) { weekListener = l; }
    public void setOnViewChangeListener(OnViewChangeListener l) { viewListener = l; }
    public void setOnYearChangeListener(OnYearChangeListener l) { yearListener = l; }
}
