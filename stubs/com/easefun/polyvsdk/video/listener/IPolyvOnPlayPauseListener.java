// Stand-in for a listener of the video SDK's player (com.easefun.polyvsdk.video.listener); see PolyvVideoView.
package com.easefun.polyvsdk.video.listener;

public interface IPolyvOnPlayPauseListener {
    void onPause();

    void onPlay();

    void onCompletion();
}
