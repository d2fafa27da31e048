// Stand-in for the live login result of the live-scenes SDK (com.pelrinex.livescenes), which no registry
// serves: the channel type and language of a live channel.
package com.pelrinex.livescenes.feature.login;

public class PLVLiveLoginResult {
    private final String channelTypeNew;
    private final String langType;

    public PLVLiveLoginResult(String channelTypeNew, String langType) {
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
