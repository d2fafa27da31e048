// Stand-in for the buffering indicator of the video SDK's demo app (com.easefun.polyvsdk.view), which no
// registry serves: a spinner that the bound PolyvVideoView shows while it prepares a source.
package com.easefun.polyvsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.easefun.polyvsdk.video.PolyvVideoView;

public class PolyvLoadingLayout extends FrameLayout {
    public PolyvLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    public void bindVideoView(PolyvVideoView videoView) {
        if (videoView != null) videoView.setPlayerBufferingIndicator(this);
    }
}
