// Stand-in for the network watcher of the video SDK's demo app (com.easefun.polyvsdk.util), which no registry
// serves: reads the real connectivity state, reports changes of the network type to its listener, and holds
// whether the user allowed playing over mobile data.
package com.easefun.polyvsdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class PolyvNetworkDetection {
    public static final int NETWORK_NONE = 0, NETWORK_WIFI = 1, NETWORK_MOBILE = 2;

    public interface OnNetworkChangedListener {
        void onChanged(int networkType);
    }

    private final Context context;
    private boolean allowMobile;
    private int type;
    private OnNetworkChangedListener listener;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            int now = currentType();
            if (now == type) return;
            type = now;
            if (listener != null) listener.onChanged(now);
        }
    };

    public PolyvNetworkDetection(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        type = currentType();
        this.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @SuppressWarnings("deprecation")
    private int currentType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return NETWORK_NONE;
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    public void setOnNetworkChangedListener(OnNetworkChangedListener listener) {
        this.listener = listener;
    }

    public boolean isWifiType() {
        return currentType() == NETWORK_WIFI;
    }

    public boolean isMobileType() {
        return currentType() == NETWORK_MOBILE;
    }

    public void allowMobile() {
        allowMobile = true;
    }

    public boolean isAllowMobile() {
        return allowMobile;
    }

    public void destroy() {
        listener = null;
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
            // already unregistered
        }
    }
}
