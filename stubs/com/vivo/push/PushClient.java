// Stand-in for the vivo push SDK (com.vivo.push), which no registry serves. The vivo push service is missing
// here: push is reported unsupported, and turning it on or asking for the reg id fails with that code.
package com.vivo.push;

import android.content.Context;

import com.vivo.push.listener.IPushQueryActionListener;

public class PushClient {
    /** State / error code: the system does not support vivo push. */
    public static final int CODE_NOT_SUPPORT = 101;
    private static PushClient instance;
    private PushConfig config;

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) instance = new PushClient();
        return instance;
    }

    public boolean isSupport() {
        return false;
    }

    public void initialize(PushConfig config) {
        this.config = config;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (listener != null) listener.onStateChanged(CODE_NOT_SUPPORT);
    }

    public void getRegId(IPushQueryActionListener listener) {
        if (listener != null) listener.onFail(CODE_NOT_SUPPORT);
    }
}
