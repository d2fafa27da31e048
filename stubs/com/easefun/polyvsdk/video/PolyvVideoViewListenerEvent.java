// Stand-in for the video SDK's listener holder (com.easefun.polyvsdk.video); see PolyvVideoView.
package com.easefun.polyvsdk.video;

public class PolyvVideoViewListenerEvent {
    public interface OnPreparedListener {
        void onPrepared();
    }
}
