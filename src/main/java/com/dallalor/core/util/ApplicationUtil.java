/*
 * Static helpers that ask the package manager, activity manager and window for this app's version,
 * label, signing certificate, foreground state and brightness, and check whether given packages
 * are installed. Most query failures are logged and answered with "", null or false instead of
 * thrown; checkQQ catches only the not-found case.
 */
package com.dallalor.core.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import java.security.MessageDigest;
import java.util.List;

/**
 * Facts about this application and the other apps on the device.
 */
public class ApplicationUtil {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String TIM_PACKAGE = "com.tencent.tim";

    public static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName may be unset, so null becomes "".
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            LogUtil.writeDebug("读取版本号失败", e);
            return "";
        }
    }

    public static String getAppName(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return context.getPackageManager().getApplicationLabel(info).toString();
        } catch (Exception e) {
            LogUtil.writeDebug("读取应用名失败", e);
            return "";
        }
    }

    /**
     * MD5 of the package's signing certificate as 32 lower-case hex digits; null when the package
     * has no signature that can be read.
     */
    @SuppressWarnings("deprecation")
    public static String getSignatureMD5(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            Signature[] signatures;
            // From Android P the signing info replaces the older signatures field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                // With several signers the APK's current signers are used; with one, its
                // certificate history, which can also hold earlier certificates.
                signatures = info.signingInfo == null ? null
                        : (info.signingInfo.hasMultipleSigners() ? info.signingInfo.getApkContentsSigners()
                        : info.signingInfo.getSigningCertificateHistory());
            } else {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                signatures = info.signatures;
            }
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Only the first certificate of the chosen array is hashed.
            byte[] digest = md.digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking turns the signed byte into 0 to 255 and %02x pads it: -1 gives "ff", 10
                // gives "0a", so the 16-byte digest always yields 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtil.writeDebug("读取签名失败", e);
            return null;
        }
    }

    /**
     * True when no process of this app is in the foreground.
     */
    public static boolean isAppRunningBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // With no activity manager or no process list the app counts as in the background.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            // The prefix match also covers the app's own processes named package:suffix; the first
            // match in the list decides the answer.
            if (p.processName != null && p.processName.startsWith(context.getPackageName())) {
                return p.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }

    /**
     * True when QQ or TIM is among the installed packages.
     */
    public static boolean isQQClientAvailable(Context context) {
        try {
            // Where the system hides other packages from this list, the loop finds neither name
            // and the answer is false.
            List<PackageInfo> infos = context.getPackageManager().getInstalledPackages(0);
            if (infos != null) {
                for (PackageInfo info : infos) {
                    if (QQ_PACKAGE.equals(info.packageName) || TIM_PACKAGE.equals(info.packageName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.writeDebug("读取已安装应用失败", e);
        }
        return false;
    }

    /**
     * True when the package manager knows QQ's package.
     */
    public static boolean checkQQ(Context context) {
        try {
            // Looks up only QQ_PACKAGE; TIM_PACKAGE is not checked here, unlike
            // isQQClientAvailable.
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Brightness of the activity's window from 0 to 100; a window that follows the system reports
     * the system brightness.
     */
    public static int getBrightness(Activity activity) {
        float value = activity.getWindow().getAttributes().screenBrightness;
        // A negative window value means the window follows the system setting; 0.5 gives 50.
        if (value >= 0) {
            return Math.round(value * 100);
        }
        try {
            int system = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            // The system setting is scaled from 0 to 255 onto 0 to 100: 128 gives round(50.2) =
            // 50. Without the setting, 50 is returned.
            return Math.round(system * 100f / 255f);
        } catch (Settings.SettingNotFoundException e) {
            return 50;
        }
    }

    /**
     * Sets the brightness of the activity's window, 0 to 100.
     */
    public static void setBrightness(Activity activity, int brightness) {
        // Clamped to 0 to 100 and mapped onto the window's 0.0 to 1.0 scale: 150 becomes 1.0 and 0
        // becomes 0.0, so this never hands brightness back to the system.
        int v = Math.max(0, Math.min(100, brightness));
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = v / 100f;
        // Changes to the attributes take effect only once they are set back on the window.
        activity.getWindow().setAttributes(lp);
    }
}
