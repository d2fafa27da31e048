// Stand-in for the login manager interface of the live-scenes SDK (com.pelrinex.livescenes), which no
// registry serves; the live cloud service it logs in to can't be reached here.
package com.pelrinex.livescenes.feature.login;

public interface IPLVSceneLoginManager {
    interface OnLoginListener<T> {
        void onLoginSuccess(T result);

        void onLoginFailed(String msg, Throwable throwable);
    }
}
