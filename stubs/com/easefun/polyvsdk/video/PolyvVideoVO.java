// Stand-in for the video SDK's video description (com.easefun.polyvsdk.video); see PolyvVideoView.
package com.easefun.polyvsdk.video;

public class PolyvVideoVO {
    private final boolean mp3Source;

    PolyvVideoVO(boolean mp3Source) {
        this.mp3Source = mp3Source;
    }

    public boolean isMp3Source() {
        return mp3Source;
    }
}
