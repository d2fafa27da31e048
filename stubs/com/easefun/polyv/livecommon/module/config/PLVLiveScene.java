// Stand-in for the scene list of the live-scenes demo modules (com.easefun.polyv.livecommon), which no
// registry serves: the cloud-class scene plays the channel types "ppt" and "alone".
package com.easefun.polyv.livecommon.module.config;

public enum PLVLiveScene {
    CLOUDCLASS;

    public static boolean isCloudClassSceneSupportType(String channelType) {
        return "ppt".equals(channelType) || "alone".equals(channelType);
    }
}
