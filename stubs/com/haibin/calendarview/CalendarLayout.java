// Stand-in for CalendarView (com.haibin.calendarview), not served by any registry here:
// the container that folds its CalendarView between the month view (expanded) and the week view (shrunk).
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {
    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    private CalendarView calendarView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View c = group.getChildAt(i);
            if (c instanceof CalendarView) return (CalendarView) c;
            if (c instanceof ViewGroup) {
                CalendarView found = calendarView((ViewGroup) c);
                if (found != null) return found;
            }
        }
        return null;
    }

    public boolean isExpand() {
        CalendarView v = calendarView(this);
        return v == null || v.getMonthViewPager().getVisibility() == VISIBLE;
    }

    /**
     * duration is ignored and the pagers switch at once; the library's CalendarLayout animates the
     * fold over duration milliseconds.
     */
    public boolean expand(int duration) {
        return fold(true);
    }

    public boolean shrink(int duration) {
        return fold(false);
    }

    private boolean fold(boolean expand) {
        CalendarView v = calendarView(this);
        if (v == null || isExpand() == expand) return false;
        v.getMonthViewPager().setVisibility(expand ? VISIBLE : GONE);
        v.getWeekViewPager().setVisibility(expand ? GONE : VISIBLE);
        v.notifyViewChange(expand);
        return true;
    }
}
