// Stand-in for the cloud-class scene of the live-scenes demo modules (com.easefun.polyv.livecloudclass), which
// no registry serves. The scene plays a channel's recording from the live cloud service, which can't be
// reached here: launching a live room or a playback reports that the service is unavailable. The app had extended the
// signature with its own study info (taken here as a Serializable).
package com.easefun.polyv.livecloudclass.scenes;

import android.content.Context;

import com.pelrinex.livescenes.playback.video.PLVPlaybackListType;

import java.io.Serializable;

public class PLVLCCloudClassActivity {
    public static class PLVLaunchResult {
        private final boolean success;
        private final String errorMessage;

        PLVLaunchResult(boolean success, String errorMessage) {
            this.success = success;
            this.errorMessage = errorMessage;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }

    public static PLVLaunchResult launchPlayback(Context context, String channelId, String channelType, String vid,
                                                 PLVPlaybackListType listType, String langType, Serializable studyInfo) {
        return new PLVLaunchResult(false, "live playback service unavailable");
    }

    public static PLVLaunchResult launchLive(Context context, String channelId, String channelType, String viewerName,
                                             String langType, Serializable liveInfo) {
        return new PLVLaunchResult(false, "live service unavailable");
    }
}
