// Stand-in for the channel config of the live-scenes demo modules (com.easefun.polyv.livecommon), which no
// registry serves: keeps the account the playback scene is opened with.
package com.easefun.polyv.livecommon.module.config;

public class PLVLiveChannelConfigFiller {
    static String userId, appId, appSecret;

    public static void setupAccount(String userId, String appId, String appSecret) {
        PLVLiveChannelConfigFiller.userId = userId;
        PLVLiveChannelConfigFiller.appId = appId;
        PLVLiveChannelConfigFiller.appSecret = appSecret;
    }
}
