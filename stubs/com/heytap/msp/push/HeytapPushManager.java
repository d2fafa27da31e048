// Stand-in for the OPPO/HeyTap push SDK (com.heytap.msp.push), which no registry serves. The HeyTap push
// service is missing here: push is reported unsupported and a registration fails with an error code.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {
    /** Error code of a call made where the push service is missing. */
    public static final int ERROR_SERVICE_NOT_SUPPORTED = -2;
    private static ICallBackResultService callback;

    public static boolean isSupportPush(Context context) {
        return false;
    }

    public static void init(Context context, boolean debug) {
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService cb) {
        callback = cb;
        if (cb != null) cb.onRegister(ERROR_SERVICE_NOT_SUPPORTED, "");
    }

    public static void getRegister() {
        if (callback != null) callback.onRegister(ERROR_SERVICE_NOT_SUPPORTED, "");
    }

    public static void requestNotificationPermission() {
    }
}
