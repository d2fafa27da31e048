// Stand-in for the seek indicator of the video SDK's demo app (com.easefun.polyvsdk.player), which no
// registry serves: shows "position / duration" while a seek gesture runs and hides at its end.
package com.easefun.polyvsdk.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

public class PolyvPlayerProgressView extends AppCompatTextView {
    private int max;

    public PolyvPlayerProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x80000000);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    public void setViewMaxValue(int max) {
        this.max = max;
    }

    public void resetMaxValue() {
        max = 0;
    }

    public void setViewProgressValue(int position, int duration, boolean end, boolean forward) {
        setText((forward ? "▶▶ " : "◀◀ ") + time(position) + " / " + time(duration > 0 ? duration : max));
        setVisibility(end ? GONE : VISIBLE);
    }

    private static String time(int ms) {
        int s = Math.max(0, ms) / 1000;
        return String.format(Locale.ROOT, "%02d:%02d", s / 60, s % 60);
    }
}
