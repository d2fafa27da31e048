// Stand-in for the media controller of the video SDK's demo app (com.easefun.polyvsdk.player), which no
// registry serves: a bar over the video with a title, play/pause, "next" and full-screen buttons, bound to a
// PolyvVideoView. It plays and pauses the video, switches the activity between full screen (landscape) and
// the small 16:9 player, holds a trial limit (setMaxPlayMillis: playback stops there and seeking past it is
// refused) and shows the mobile-data prompt of a PolyvNetworkDetection.
package com.easefun.polyvsdk.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easefun.polyvsdk.util.PolyvNetworkDetection;
import com.easefun.polyvsdk.util.PolyvScreenUtils;
import com.easefun.polyvsdk.video.PolyvVideoView;

public class PolyvPlayerMediaController extends FrameLayout {
    public interface OnFullScreenListener {
        void onFullScreen(boolean isFullScreen);
    }

    public interface OnNextListener {
        void onNext();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView title, playButton, nextButton, fullButton, speedLabel, tip;
    private PolyvVideoView videoView;
    private ViewGroup videoLayout;
    private PolyvPlayerAudioCoverView audioCoverView;
    private OnFullScreenListener fullScreenListener;
    private OnNextListener nextListener;
    private boolean showing, fullScreen, enabled = true, pausedByActivity;
    private int maxPlayMillis;

    private final Runnable limitCheck = new Runnable() {
        @Override
        public void run() {
            if (videoView != null && maxPlayMillis > 0 && videoView.isPlaying()
                    && videoView.getCurrentPosition() >= maxPlayMillis) {
                videoView.pause(false);
                videoView.seekTo(maxPlayMillis);
                tip.setVisibility(VISIBLE);
                updateViews();
            }
            handler.postDelayed(this, 500);
        }
    };

    public PolyvPlayerMediaController(Context context) {
        this(context, null);
    }

    public PolyvPlayerMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x80000000);
        playButton = button(bar, "▶");
        title = button(bar, "");
        title.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        speedLabel = button(bar, "1.0x");
        nextButton = button(bar, "⏭");
        fullButton = button(bar, "⛶");
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        tip = new TextView(context);
        tip.setTextColor(Color.WHITE);
        tip.setText("⏹");
        tip.setVisibility(GONE);
        addView(tip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        playButton.setOnClickListener(v -> playOrPause());
        nextButton.setOnClickListener(v -> {
            if (nextListener != null) nextListener.onNext();
        });
        fullButton.setOnClickListener(v -> {
            if (fullScreen) changeToSmallScreen();
            else changeToFullScreen();
        });
        nextButton.setVisibility(GONE);
        setVisibility(GONE);
    }

    private TextView button(LinearLayout bar, String text) {
        TextView b = new TextView(getContext());
        b.setText(text);
        b.setTextColor(Color.WHITE);
        b.setPadding(16, 8, 16, 8);
        bar.addView(b);
        return b;
    }

    /** Called by PolyvVideoView.setMediaController. */
    public void setMediaPlayer(PolyvVideoView videoView) {
        this.videoView = videoView;
    }

    public void initConfig(ViewGroup videoLayout) {
        this.videoLayout = videoLayout;
    }

    public void setAudioCoverView(PolyvPlayerAudioCoverView view) {
        audioCoverView = view;
    }

    public void setSimpleMode() {
        title.setVisibility(GONE);
        speedLabel.setVisibility(GONE);
        fullButton.setVisibility(GONE);
    }

    public void setVideoTitle(String text) {
        title.setText(text == null ? "" : text);
    }

    public void setHasNextVideo(boolean hasNext) {
        nextButton.setVisibility(hasNext ? VISIBLE : GONE);
    }

    public void setNextLis(OnNextListener listener) {
        nextListener = listener;
    }

    public void setOnFullScreenListener(OnFullScreenListener listener) {
        fullScreenListener = listener;
    }

    /** Trial limit in ms; 0 for none. */
    public void setMaxPlayMillis(int millis) {
        maxPlayMillis = millis;
        tip.setVisibility(GONE);
    }

    public boolean canDragSeek(int position) {
        return maxPlayMillis <= 0 || position <= maxPlayMillis;
    }

    public void hideTickTips() {
        tip.setVisibility(GONE);
    }

    /** speed times 10, e.g. 15 for 1.5x. */
    public void initSpeedView(int speed) {
        speedLabel.setText((speed / 10f) + "x");
    }

    public void preparedView() {
        enabled = true;
        updateViews();
        show();
    }

    public void resetView() {
        tip.setVisibility(GONE);
        title.setText("");
        updateViews();
    }

    public void disable() {
        enabled = false;
        hide();
    }

    public void playOrPause() {
        if (videoView == null) return;
        if (videoView.isPlaying()) {
            videoView.pause(true);
        } else {
            if (maxPlayMillis > 0 && videoView.getCurrentPosition() >= maxPlayMillis) {
                tip.setVisibility(VISIBLE);
                return;
            }
            videoView.start();
        }
        updateViews();
    }

    /** The activity pauses: playback pauses and is resumed by resume(). */
    public void pause() {
        pausedByActivity = videoView != null && videoView.isPlaying();
        if (pausedByActivity) videoView.pause(false);
        updateViews();
    }

    public void resume() {
        if (pausedByActivity && videoView != null) videoView.start();
        pausedByActivity = false;
        updateViews();
    }

    public boolean isLocked() {
        return false;
    }

    public boolean isShowing() {
        return showing;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void show() {
        if (!enabled) return;
        showing = true;
        setVisibility(VISIBLE);
        updateViews();
    }

    public void hide() {
        showing = false;
        setVisibility(GONE);
    }

    public void changeToFullScreen() {
        Activity activity = activity();
        if (activity != null) {
            PolyvScreenUtils.setLandscape(activity);
            PolyvScreenUtils.hideStatusBar(activity);
        }
        resizeVideoLayout(ViewGroup.LayoutParams.MATCH_PARENT);
        fullScreen = true;
        if (fullScreenListener != null) fullScreenListener.onFullScreen(true);
    }

    public void changeToSmallScreen() {
        Activity activity = activity();
        if (activity != null) {
            PolyvScreenUtils.setPortrait(activity);
            PolyvScreenUtils.setDecorVisible(activity);
            resizeVideoLayout(PolyvScreenUtils.generateHeight16_9(activity));
        }
        fullScreen = false;
        if (fullScreenListener != null) fullScreenListener.onFullScreen(false);
    }

    /**
     * On mobile data without permission the prompt is shown (the cancel button only if fileType is not 0);
     * "play" allows mobile data and starts the video.
     */
    public void setPolyvNetworkDetetion(PolyvNetworkDetection detection, View flowPlayLayout, View flowPlayButton,
                                        View cancelFlowPlayButton, int fileType) {
        if (flowPlayButton != null) flowPlayButton.setOnClickListener(v -> {
            detection.allowMobile();
            if (flowPlayLayout != null) flowPlayLayout.setVisibility(GONE);
            if (videoView != null) videoView.start();
        });
        if (cancelFlowPlayButton != null) {
            cancelFlowPlayButton.setVisibility(fileType == 0 ? GONE : VISIBLE);
            cancelFlowPlayButton.setOnClickListener(v -> {
                if (flowPlayLayout != null) flowPlayLayout.setVisibility(GONE);
            });
        }
        if (flowPlayLayout != null && detection.isMobileType() && !detection.isAllowMobile()) {
            flowPlayLayout.setVisibility(VISIBLE);
        }
    }

    private void resizeVideoLayout(int height) {
        if (videoLayout == null) return;
        ViewGroup.LayoutParams lp = videoLayout.getLayoutParams();
        if (lp == null) return;
        lp.height = height;
        videoLayout.setLayoutParams(lp);
    }

    private Activity activity() {
        Context c = getContext();
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    private void updateViews() {
        playButton.setText(videoView != null && videoView.isPlaying() ? "⏸" : "▶");
        if (audioCoverView != null && videoView != null) {
            if (videoView.isPlaying()) audioCoverView.startAnimation();
            else audioCoverView.stopAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.post(limitCheck);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(limitCheck);
        super.onDetachedFromWindow();
    }
}
