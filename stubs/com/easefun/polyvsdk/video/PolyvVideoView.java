// Stand-in for the video SDK's player view (com.easefun.polyvsdk.video.PolyvVideoView). The SDK decodes
// video fetched from its cloud service, a device-side player that can't run here; this view keeps the
// player's state (source, prepared, playing, paused, completed, position, speed, volume, bitrate, mode) and
// reports it to its listeners: a source is prepared asynchronously (buffering info 701/702, onPrepared) and
// then started (onPlay); pause is reported the same way. With no media data the duration
// stays 0 (unknown). Touch gestures on the view reach the gesture listeners.
package com.easefun.polyvsdk.video;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.easefun.polyvsdk.marquee.PolyvMarqueeItem;
import com.easefun.polyvsdk.marquee.PolyvMarqueeView;
import com.easefun.polyvsdk.player.PolyvPlayerMediaController;
import com.easefun.polyvsdk.video.listener.*;

public class PolyvVideoView extends FrameLayout {
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    /** Play error: a local-only source was asked for and there is no local file. */
    public static final int ERROR_LOCAL_FILE_MISSING = 20;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int generation;
    private String vid;
    private String path;
    private int bitRate;
    private String priorityMode = "video";
    private boolean prepared, playing, completed, error, localPlay;
    private int position;
    private long playStartedAt;
    private float speed = 1f;
    private int volume = 50;
    private boolean playingBeforeStop;
    private boolean needGestureDetector;
    private View bufferingIndicator;

    private PolyvVideoViewListenerEvent.OnPreparedListener onPrepared;
    private IPolyvOnInfoListener2 onInfo;
    private IPolyvOnVideoStatusListener onVideoStatus;
    private IPolyvOnVideoTimeoutListener onVideoTimeout;
    private IPolyvOnVideoPlayErrorListener2 onPlayError;
    private IPolyvOnPlayPauseListener onPlayPause;
    private IPolyvOnPreloadPlayListener onPreloadPlay;
    private IPolyvOnChangeModeListener onChangeMode;
    private IPolyvOnGestureVerticalListener leftUp, leftDown, rightUp, rightDown;
    private IPolyvOnGestureSwipeLeftListener swipeLeft;
    private IPolyvOnGestureSwipeRightListener swipeRight;
    private IPolyvOnGestureClickListener click;
    private IPolyvOnGestureDoubleClickListener doubleClick;
    private IPolyvOnGestureLongTouchListener longTouch;

    private final GestureDetector gestures;
    private int scrollKind; // 0 none, 1 horizontal, 2 vertical
    private int swipeTimes;
    private boolean swipeForward, longPressed;

    public PolyvVideoView(Context context) {
        this(context, null);
    }

    public PolyvVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (click != null) click.callback(true, false);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleClick != null) doubleClick.callback();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                longPressed = true;
                if (longTouch != null) longTouch.callback(true, true, false);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                boolean first = scrollKind == 0;
                if (first) scrollKind = Math.abs(dx) >= Math.abs(dy) ? 1 : 2;
                if (scrollKind == 1) {
                    swipeForward = dx < 0;
                    swipeTimes++;
                    if (swipeForward && swipeRight != null) swipeRight.callback(first, swipeTimes, false);
                    if (!swipeForward && swipeLeft != null) swipeLeft.callback(first, swipeTimes, false);
                } else {
                    boolean left = e1 != null && e1.getX() < getWidth() / 2f;
                    IPolyvOnGestureVerticalListener l = left ? (dy > 0 ? leftUp : leftDown) : (dy > 0 ? rightUp : rightDown);
                    if (l != null) l.callback(first, false);
                }
                return true;
            }
        });
    }

    // ---- source ----

    public void setVid(String vid, int bitRate, boolean mustFromLocal) {
        open(vid, null, bitRate, mustFromLocal);
    }

    public void setVidWithViewerId(String vid, int bitRate, boolean mustFromLocal, String viewerId) {
        open(vid, null, bitRate, mustFromLocal);
    }

    public void setVideoPath(String path) {
        open(null, path, 0, false);
    }

    private void open(String vid, String path, int bitRate, boolean mustFromLocal) {
        release();
        this.vid = vid;
        this.path = path;
        this.bitRate = bitRate;
        localPlay = false;
        if (bufferingIndicator != null) bufferingIndicator.setVisibility(VISIBLE);
        if (onInfo != null) onInfo.onInfo(MEDIA_INFO_BUFFERING_START, 0);
        final int opened = ++generation;
        handler.post(() -> {
            if (opened != generation) return;
            if (bufferingIndicator != null) bufferingIndicator.setVisibility(GONE);
            if (onInfo != null) onInfo.onInfo(MEDIA_INFO_BUFFERING_END, 0);
            if (mustFromLocal && !PolyvVideoUtil.validateLocalVideo(vid, bitRate).hasLocalVideo()) {
                error = true;
                if (onPlayError != null) onPlayError.onVideoPlayError(ERROR_LOCAL_FILE_MISSING);
                return;
            }
            prepared = true;
            if (onPrepared != null) onPrepared.onPrepared();
            start();
        });
    }

    public PolyvVideoVO getVideo() {
        return prepared && vid != null ? new PolyvVideoVO("audio".equals(priorityMode)) : null;
    }

    public void changeBitRate(int bitRate) {
        // Only stores the number for getBitRate, and nothing reloads; the SDK switches playback to
        // that bitrate's stream.
        this.bitRate = bitRate;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setPriorityMode(String mode) {
        // Kept only for getPriorityMode and getVideo's audio flag, and no source is switched; the
        // SDK plays the audio or video source by this mode.
        priorityMode = mode;
    }

    public String getPriorityMode() {
        return priorityMode;
    }

    // ---- playback ----

    public void start() {
        if (!prepared || playing) return;
        if (completed) {
            completed = false;
            position = 0;
        }
        playing = true;
        playStartedAt = SystemClock.uptimeMillis();
        if (onPlayPause != null) onPlayPause.onPlay();
    }

    public void pause() {
        pause(false);
    }

    public void pause(boolean fromUser) {
        if (!playing) return;
        position = getCurrentPosition();
        playing = false;
        if (onPlayPause != null) onPlayPause.onPause();
    }

    public void seekTo(int msec) {
        position = Math.max(0, getDuration() > 0 ? Math.min(msec, getDuration()) : msec);
        if (playing) playStartedAt = SystemClock.uptimeMillis();
    }

    public int getCurrentPosition() {
        int pos = position;
        if (playing) pos += (int) ((SystemClock.uptimeMillis() - playStartedAt) * speed);
        return getDuration() > 0 ? Math.min(pos, getDuration()) : pos;
    }

    /** The media's length in ms; 0 while it is unknown (there is no media data here). */
    public int getDuration() {
        return 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isInPlaybackState() {
        return prepared && !error;
    }

    public boolean isPausState() {
        return prepared && !playing && !completed;
    }

    public boolean isCompletedState() {
        return completed;
    }

    public boolean isExceptionCompleted() {
        return error;
    }

    public boolean isLocalPlay() {
        // Always false here, since open sets localPlay only to false; the SDK reports true while a
        // downloaded file plays.
        return localPlay;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        if (playing) {
            position = getCurrentPosition();
            playStartedAt = SystemClock.uptimeMillis();
        }
        this.speed = speed;
    }

    /** Volume, 0..100. */
    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        // The level is only kept for getVolume, since no audio plays here; the SDK's volume sets
        // the player's output.
        this.volume = Math.max(0, Math.min(100, volume));
    }

    /** Window brightness, 0..100 (the system default counts as 50). */
    public int getBrightness(Activity activity) {
        float b = activity.getWindow().getAttributes().screenBrightness;
        return b < 0 ? 50 : Math.round(b * 100);
    }

    public void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = Math.max(0, Math.min(100, brightness)) / 100f;
        activity.getWindow().setAttributes(lp);
    }

    /** Blocks screenshots and screen recording while true. */
    public void disableScreenCAP(Activity activity, boolean disable) {
        if (disable) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        else activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    public void onActivityResume() {
        if (playingBeforeStop) start();
        playingBeforeStop = false;
    }

    /** Pauses for the stopped activity; true if it was playing. */
    public boolean onActivityStop() {
        playingBeforeStop = playing;
        pause(false);
        return playingBeforeStop;
    }

    public void release() {
        if (playing) pause(false);
        handler.removeCallbacksAndMessages(null);
        generation++;
        vid = null;
        path = null;
        prepared = false;
        completed = false;
        error = false;
        position = 0;
        if (bufferingIndicator != null) bufferingIndicator.setVisibility(GONE);
    }

    public void destroy() {
        release();
        onPrepared = null;
        onPlayPause = null;
        onInfo = null;
        onPlayError = null;
    }

    // ---- attached views and options ----

    public void setMediaController(PolyvPlayerMediaController controller) {
        if (controller != null) controller.setMediaPlayer(this);
    }

    public void setPlayerBufferingIndicator(View view) {
        bufferingIndicator = view;
    }

    public void setMarqueeView(PolyvMarqueeView view, PolyvMarqueeItem item) {
        if (view != null) view.setItem(item);
    }

    /**
     * The empty option setters from here to setBufferTimeoutSecond change nothing here (ads,
     * teasers, questions, subtitles, preload, marquee, auto-continue, seek type, timeouts), while
     * the SDK applies them to playback.
     */
    public void setOpenAd(boolean open) {
    }

    public void setOpenTeaser(boolean open) {
    }

    public void setOpenQuestion(boolean open) {
    }

    public void setOpenSRT(boolean open) {
    }

    public void setOpenPreload(boolean open, int seconds) {
    }

    public void setOpenMarquee(boolean open) {
    }

    public void setAutoContinue(boolean autoContinue) {
    }

    public void setNeedGestureDetector(boolean need) {
        needGestureDetector = need;
    }

    public void setSeekType(int seekType) {
    }

    public void setLoadTimeoutSecond(boolean enable, int seconds) {
    }

    public void setBufferTimeoutSecond(boolean enable, int seconds) {
    }

    // ---- listeners ----

    public void setOnPreparedListener(PolyvVideoViewListenerEvent.OnPreparedListener l) { onPrepared = l; }
    public void setOnInfoListener(IPolyvOnInfoListener2 l) { onInfo = l; }
    /**
     * onVideoStatus, onVideoTimeout, onPreloadPlay and onChangeMode are stored but never called in
     * this stub, unlike the SDK.
     */
    public void setOnVideoStatusListener(IPolyvOnVideoStatusListener l) { onVideoStatus = l; }
    public void setOnVideoTimeoutListener(IPolyvOnVideoTimeoutListener l) { onVideoTimeout = l; }
    public void setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener2 l) { onPlayError = l; }
    /**
     * onCompletion is never called and completed never becomes true, as the duration stays 0 and
     * playback never ends; the SDK calls it at the media's end.
     */
    public void setOnPlayPauseListener(IPolyvOnPlayPauseListener l) { onPlayPause = l; }
    public void setOnPreloadPlayListener(IPolyvOnPreloadPlayListener l) { onPreloadPlay = l; }
    public void setOnChangeModeListener(IPolyvOnChangeModeListener l) { onChangeMode = l; }
    public void setOnGestureLeftUpListener(IPolyvOnGestureVerticalListener l) { leftUp = l; }
    public void setOnGestureLeftDownListener(IPolyvOnGestureVerticalListener l) { leftDown = l; }
    public void setOnGestureRightUpListener(IPolyvOnGestureVerticalListener l) { rightUp = l; }
    public void setOnGestureRightDownListener(IPolyvOnGestureVerticalListener l) { rightDown = l; }
    public void setOnGestureSwipeLeftListener(IPolyvOnGestureSwipeLeftListener l) { swipeLeft = l; }
    public void setOnGestureSwipeRightListener(IPolyvOnGestureSwipeRightListener l) { swipeRight = l; }
    public void setOnGestureClickListener(IPolyvOnGestureClickListener l) { click = l; }
    public void setOnGestureDoubleClickListener(IPolyvOnGestureDoubleClickListener l) { doubleClick = l; }
    public void setOnGestureLongTouchListener(IPolyvOnGestureLongTouchListener l) { longTouch = l; }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!needGestureDetector) return super.onTouchEvent(event);
        gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (scrollKind == 1) {
                if (swipeForward && swipeRight != null) swipeRight.callback(false, swipeTimes, true);
                if (!swipeForward && swipeLeft != null) swipeLeft.callback(false, swipeTimes, true);
            }
            if (longPressed && longTouch != null) longTouch.callback(true, false, true);
            scrollKind = 0;
            swipeTimes = 0;
            longPressed = false;
        }
        return true;
    }
}
