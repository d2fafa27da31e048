// Stand-in for the play-error view of the video SDK's demo app (com.easefun.polyvsdk.player), which no
// registry serves: shows the error code with "retry" and "feedback" buttons that call their listeners.
package com.easefun.polyvsdk.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easefun.polyvsdk.video.PolyvVideoView;

public class PolyvPlayerPlayErrorView extends LinearLayout {
    public interface PlayErrorViewListener {
        void onClick();
    }

    private final TextView message;
    private PlayErrorViewListener retryListener, feedbackListener;

    public PolyvPlayerPlayErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.BLACK);
        message = text("");
        text("⟳").setOnClickListener(v -> {
            hide();
            if (retryListener != null) retryListener.onClick();
        });
        text("✉").setOnClickListener(v -> {
            if (feedbackListener != null) feedbackListener.onClick();
        });
        setVisibility(GONE);
    }

    private TextView text(String s) {
        TextView t = new TextView(getContext());
        t.setText(s);
        t.setTextColor(Color.WHITE);
        t.setPadding(16, 16, 16, 16);
        addView(t);
        return t;
    }

    public void setRetryPlayListener(PlayErrorViewListener listener) {
        retryListener = listener;
    }

    public void setPlayErrorFeedbackLis(PlayErrorViewListener listener) {
        feedbackListener = listener;
    }

    public void show(int errorCode, PolyvVideoView videoView) {
        show(errorCode, videoView, null);
    }

    public void show(int errorCode, PolyvVideoView videoView, String vid) {
        message.setText("⚠ " + errorCode + (vid == null ? "" : " (" + vid + ")"));
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
