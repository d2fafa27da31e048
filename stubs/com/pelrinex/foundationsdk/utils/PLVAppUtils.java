// Stand-in for a helper of the live-scenes SDK's foundation module (com.pelrinex.foundationsdk.utils), which
// no registry serves and which the tree holds only in part.
package com.pelrinex.foundationsdk.utils;

import android.os.Looper;

public class PLVAppUtils {
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
