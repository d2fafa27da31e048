/*
 * Draws a round-ended track, in the main colour when on and in light gray when off, with a white
 * knob at the matching end; opened is the only state, and onDraw reads it. A click runs toggle,
 * which flips the state through setOpened and then reports it to the listener, while a direct
 * setOpened call only redraws.
 */
package com.dallalor.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dallalor.core.R;

/**
 * An on/off switch. A tap flips it and tells the OnStateChangedListener; setOpened sets it
 * without telling.
 */
public class SwitchButton extends View {

    public interface OnStateChangedListener {
        void toggleToOn(View view);

        void toggleToOff(View view);
    }

    private boolean opened;
    private OnStateChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(v -> toggle());
    }

    private void toggle() {
        // The state flips before the listener runs, so isOpened inside the callback already
        // returns the new value.
        setOpened(!opened);
        if (listener != null) {
            if (opened) {
                listener.toggleToOn(this);
            } else {
                listener.toggleToOff(this);
            }
        }
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // Defaults to 44 by 24 dp, e.g. 132 by 72 px at density 3, unless the parent's spec forces
        // a size.
        setMeasuredDimension(resolveSize((int) (44 * d), widthMeasureSpec), resolveSize((int) (24 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        rect.set(0, 0, w, h);
        paint.setColor(getResources().getColor(opened ? R.color.main_color : R.color.grayc));
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(getResources().getColor(R.color.real_white));
        // With h = 24 px the knob radius is 12 - 2 = 10 px, leaving a 2 px rim; its centre sits
        // h/2 in from the left or the right end.
        float r = h / 2 - h / 12;
        canvas.drawCircle(opened ? w - h / 2 : h / 2, h / 2, r, paint);
    }
}
