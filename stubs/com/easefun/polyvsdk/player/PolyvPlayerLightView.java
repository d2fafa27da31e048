// Stand-in for the brightness indicator of the video SDK's demo app (com.easefun.polyvsdk.player), which no
// registry serves: shows the brightness percentage while a brightness gesture runs and hides at its end.
package com.easefun.polyvsdk.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class PolyvPlayerLightView extends AppCompatTextView {
    public PolyvPlayerLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x80000000);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    public void setViewLightValue(int brightness, boolean end) {
        setText("☀ " + brightness + "%");
        setVisibility(end ? GONE : VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
