// Stand-in for the JPush SDK (cn.jpush.android), not served by any Maven registry here. The push service
// can't be reached from here: initialising, stopping and resuming push and setting an alias change nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void setChannel(Context context, String channel) {
    }

    public static void resumePush(Context context) {
    }

    public static void stopPush(Context context) {
    }

    public static void clearLocalNotifications(Context context) {
    }

    /** The alias request goes to the push service, which can't be reached: no result comes back. */
    public static void setAlias(Context context, int sequence, String alias) {
    }
}
