// Stand-in for the login manager interface of the live-scenes SDK (com.pelrinex.livescenes), which no
// registry serves; the live cloud service it logs in to can't be reached here.
package com.pelrinex.livescenes.feature.login;

public interface IPLVSceneLoginManager {
    interface OnLoginListener<T> {
        void onLoginSuccess(T result);

        void onLoginFailed(String msg, Throwable throwable);
    }

    void loginLive(String appId, String appSecret, String userId, String channelId,
                   OnLoginListener<PLVLiveLoginResult> listener);

    void loginPlayback(String appId, String appSecret, String userId, String channelId, String vid,
                       OnLoginListener<PLVPlaybackLoginResult> listener);

    void destroy();
}
