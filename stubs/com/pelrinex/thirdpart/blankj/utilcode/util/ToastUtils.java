// Stand-in for the toast helper bundled in the live-scenes SDK (com.pelrinex.thirdpart.blankj), which no
// registry serves: shows a short toast on the main thread.
package com.pelrinex.thirdpart.blankj.utilcode.util;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
    private static Application app() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public static void showShort(CharSequence text) {
        Application app = app();
        if (app == null || text == null) return;
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, text, Toast.LENGTH_SHORT).show());
    }

    public static void showShort(int resId) {
        Application app = app();
        if (app != null) showShort(app.getString(resId));
    }
}
