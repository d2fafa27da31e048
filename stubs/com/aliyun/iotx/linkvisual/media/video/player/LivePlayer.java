// Stand-in for the Aliyun LinkVisual live player (com.aliyun.iotx.linkvisual.media.video.player), served only
// by Aliyun's repository. The player decodes an RTMP stream onto a GL surface, a device that can't run here;
// this one keeps the player's state and reports it: prepare() buffers (state 2) and then reports prepared,
// start() plays (state 3), stop() and release() go back to idle (state 1). No frames are drawn.
package com.aliyun.iotx.linkvisual.media.video.player;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class LivePlayer {
    public static final int STATE_IDLE = 1, STATE_BUFFERING = 2, STATE_READY = 3, STATE_ENDED = 4;

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnErrorListener {
        void onError(Exception e);
    }

    public interface OnPlayerStateChangedListener {
        void onPlayerStateChange(int state);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private GLSurfaceView surfaceView;
    private int scalingMode;
    private String dataSource;
    private int state = STATE_IDLE;
    private OnPreparedListener preparedListener;
    private OnErrorListener errorListener;
    private OnPlayerStateChangedListener stateListener;

    public LivePlayer(Context context) {
    }

    public void setSurfaceView(GLSurfaceView view) { surfaceView = view; }
    public void clearSurfaceView() { surfaceView = null; }
    public void setVideoScalingMode(int mode) { scalingMode = mode; }
    public void setDataSource(String url) { dataSource = url; }
    public void setOnPreparedListener(OnPreparedListener l) { preparedListener = l; }
    public void setOnErrorListener(OnErrorListener l) { errorListener = l; }
    public void setOnPlayerStateChangedListener(OnPlayerStateChangedListener l) { stateListener = l; }

    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        if (stateListener != null) stateListener.onPlayerStateChange(newState);
    }

    public void prepare() {
        if (dataSource == null || dataSource.isEmpty()) {
            handler.post(() -> {
                if (errorListener != null) errorListener.onError(new IllegalStateException("no data source"));
            });
            return;
        }
        setState(STATE_BUFFERING);
        handler.post(() -> {
            if (state == STATE_BUFFERING && preparedListener != null) preparedListener.onPrepared();
        });
    }

    public void start() {
        if (state == STATE_BUFFERING) setState(STATE_READY);
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        setState(STATE_IDLE);
    }

    public void release() {
        stop();
        surfaceView = null;
    }
}
