// Stand-in for the first-start (preview) view of the video SDK's demo app (com.easefun.polyvsdk.player),
// which no registry serves: a cover with a play button; a click hides it and calls the callback, which starts
// the video.
package com.easefun.polyvsdk.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class PolyvPlayerPreviewView extends AppCompatTextView {
    public interface Callback {
        void onClickStart();
    }

    private Callback callback;

    public PolyvPlayerPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("▶");
        setTextSize(48);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.BLACK);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
        setOnClickListener(v -> {
            hide();
            if (callback != null) callback.onClickStart();
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void show(String vid) {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
