// Stand-in for the login manager of the live-scenes SDK (com.pelrinex.livescenes), which no registry serves.
// It signs in to the live cloud service, which can't be reached here: every login reports that the service is
// unavailable, on the main thread, as the SDK's callbacks arrive.
package com.pelrinex.livescenes.feature.login;

import android.os.Handler;
import android.os.Looper;

public class PLVSceneLoginManager implements IPLVSceneLoginManager {
    private static final String UNAVAILABLE = "live cloud service unavailable";
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void loginLive(String appId, String appSecret, String userId, String channelId,
                          OnLoginListener<PLVLiveLoginResult> listener) {
        handler.post(() -> listener.onLoginFailed(UNAVAILABLE, null));
    }

    @Override
    public void loginPlayback(String appId, String appSecret, String userId, String channelId, String vid,
                              OnLoginListener<PLVPlaybackLoginResult> listener) {
        handler.post(() -> listener.onLoginFailed(UNAVAILABLE, null));
    }

    @Override
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
