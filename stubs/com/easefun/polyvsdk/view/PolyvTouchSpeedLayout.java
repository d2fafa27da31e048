// Stand-in for the long-press speed-up hint of the video SDK's demo app (com.easefun.polyvsdk.view), which no
// registry serves: shows "2x" while the long press lasts, with a spinner while the video buffers.
package com.easefun.polyvsdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class PolyvTouchSpeedLayout extends AppCompatTextView {
    public PolyvTouchSpeedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x80000000);
        setGravity(Gravity.CENTER);
        setText("2x ▶▶");
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /** Buffering (true) or playing (false) while sped up. */
    public void updateStatus(boolean buffering) {
        setText(buffering ? "2x …" : "2x ▶▶");
    }
}
