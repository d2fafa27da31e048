// Stand-in for CalendarView (com.haibin.calendarview), not served by any registry here:
// a month page: six weeks of days; subclasses draw the selected day, the scheme and the text of each cell.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public abstract class MonthView extends BaseView {
    public MonthView(Context context) {
        super(context);
    }

    @Override
    int rows() {
        return 6;
    }

    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    @Override
    protected void onDraw(Canvas canvas) {
        computeCells();
        for (int i = 0; i < items.size(); i++) {
            Calendar day = items.get(i);
            int x = (i % 7) * mItemWidth, y = (i / 7) * mItemHeight;
            boolean scheme = hasScheme(day), selected = isSelected(day);
            boolean drawn = selected && onDrawSelected(canvas, day, x, y, scheme);
            if (scheme && (drawn || !selected)) onDrawScheme(canvas, day, x, y);
            onDrawText(canvas, day, x, y, scheme, selected);
        }
    }
}
