// Stand-in for the QQ Connect SDK (com.tencent.tauth), which no registry serves. Sharing goes
// through the QQ app, a host program that is not here: isQQInstalled asks the package manager, and a share
// reports an error to the listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {
    /** Error code of a share that QQ could not take. */
    public static final int ERROR_QQ_NOT_AVAILABLE = -6;
    private static boolean permissionGranted;

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent();
    }

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) listener.onError(new UiError(ERROR_QQ_NOT_AVAILABLE, "QQ share is not available", null));
    }
}
