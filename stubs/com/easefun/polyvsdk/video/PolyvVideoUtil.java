// Stand-in for the video SDK's local-file checks (com.easefun.polyvsdk.video). Downloads are made by the
// SDK's own downloader service, which is not here, so no video or audio is ever found locally.
package com.easefun.polyvsdk.video;

import android.util.SparseArray;

import java.io.File;

public class PolyvVideoUtil {
    public static class LocalVideo {
        public boolean hasLocalVideo() {
            return false;
        }
    }

    public static LocalVideo validateLocalVideo(String vid) {
        return new LocalVideo();
    }

    public static LocalVideo validateLocalVideo(String vid, int bitRate) {
        return new LocalVideo();
    }

    /** The downloaded audio file of this bitrate, or null. */
    public static File validateMP3Audio(String vid, int bitRate) {
        return null;
    }

    /** The downloaded audio files by bitrate. */
    public static SparseArray<File> validateMP3Audio(String vid) {
        return new SparseArray<>();
    }
}
