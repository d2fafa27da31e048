// Stand-in for the playback login result of the live-scenes SDK (com.pelrinex.livescenes), which no registry
// serves.
package com.pelrinex.livescenes.feature.login;

public class PLVPlaybackLoginResult {
    private final String channelTypeNew;
    private final String langType;

    public PLVPlaybackLoginResult(String channelTypeNew, String langType) {
        this.channelTypeNew = channelTypeNew;
        this.langType = langType;
    }

    public String getChannelTypeNew() {
        return channelTypeNew;
    }

    public String getLangType() {
        return langType;
    }
}
