// Stand-in for CalendarView (com.haibin.calendarview), not served by any registry here:
// a week page: one row of days; subclasses draw the selected day, the scheme and the text of each cell.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public abstract class WeekView extends BaseView {
    public WeekView(Context context) {
        super(context);
    }

    @Override
    int rows() {
        return 1;
    }

    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);

    @Override
    protected void onDraw(Canvas canvas) {
        computeCells();
        for (int i = 0; i < items.size(); i++) {
            Calendar day = items.get(i);
            int x = i * mItemWidth;
            boolean scheme = hasScheme(day), selected = isSelected(day);
            boolean drawn = selected && onDrawSelected(canvas, day, x, scheme);
            if (scheme && (drawn || !selected)) onDrawScheme(canvas, day, x);
            onDrawText(canvas, day, x, scheme, selected);
        }
    }
}
