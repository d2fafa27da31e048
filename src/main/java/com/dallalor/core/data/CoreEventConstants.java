/*
 * String keys for app events: foreground and background switches, network changes, logout, device
 * time errors, login outcomes and a live activity being destroyed.
 */
package com.dallalor.core.data;

public interface CoreEventConstants {

    String EVENT_TO_FOREGROUND = "to_foreground";
    String EVENT_TO_BACKGROUND = "to_background";

    String EVENT_NET_CHANGE = "net_change";

    String EVENT_LOGOUT = "logout";
    String EVENT_DEVICE_TIME_ERROR = "device_time_error";

    String EVENT_LOGIN_SUCCESS = "login_success";
    String EVENT_LOGIN_CANCEL = "login_cancel";

    String EVENT_POLYV_LIVE_ACTIVITY_DESTROY = "polyv_live_activity_destroy";
}
