// Stand-in for the volume indicator of the video SDK's demo app (com.easefun.polyvsdk.player), which no
// registry serves: shows the volume percentage while a volume gesture runs and hides at its end.
package com.easefun.polyvsdk.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class PolyvPlayerVolumeView extends AppCompatTextView {
    public PolyvPlayerVolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x80000000);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    public void setViewVolumeValue(int volume, boolean end) {
        setText("🔊 " + volume + "%");
        setVisibility(end ? GONE : VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
