/*
 * Reads the active network from the application's ConnectivityManager. Both public methods start
 * from activeNetwork, which returns null on any failure, so a read error counts as no network.
 * getNetworkTypeStr names Wi-Fi and mobile itself and falls back to the system's type name for any
 * other connected network.
 */
package com.dallalor.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dallalor.core.CoreConfig;

/**
 * Connectivity of the device, through ConnectivityManager.
 */
public class NetworkUtil {

    private static NetworkInfo activeNetwork() {
        try {
            // Any exception here, such as one from a null application, is logged and treated as no
            // network.
            ConnectivityManager cm = (ConnectivityManager) CoreConfig.getInstance().getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            LogUtil.writeDebug("网络状态读取失败", e);
            return null;
        }
    }

    /**
     * True when a network is connected.
     */
    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        // A network can be active while still connecting, so isConnected is checked as well.
        return info != null && info.isConnected();
    }

    /**
     * "WIFI", "移动网络" (mobile) or "无网络" (none), for error reports.
     */
    public static String getNetworkTypeStr() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return "无网络";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "移动网络";
        }
        return info.getTypeName();
    }
}
