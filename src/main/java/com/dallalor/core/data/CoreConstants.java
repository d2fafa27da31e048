/*
 * Shared app-wide constants: UI mode preference key and values, page size, a small epsilon for
 * comparing doubles, lifecycle stage codes and durations in milliseconds.
 */
package com.dallalor.core.data;

public interface CoreConstants {
    boolean fitPad = true;

    String SP_KEY_UI_MODE = "ui_mode";
    String UI_MODE_DARK = "ui_dark";
    String UI_MODE_LIGHT = "ui_light";

    int PAGE_SIZE = 20;
    double DOUBLE_ZERO = 0.00000001;

    //生命周期
    int LIFE_CYCLE_CREATE = 1;
    int LIFE_CYCLE_START = 2;
    int LIFE_CYCLE_RESUME = 3;
    int LIFE_CYCLE_PAUSE = 4;
    int LIFE_CYCLE_STOP = 5;
    int LIFE_CYCLE_DESTROY = 6;

    long MINUTE_MILLIS = 60 * 1000L;
    long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    /**
     * Each duration builds on the one before: 60,000 ms a minute, 3,600,000 ms an hour and
     * 86,400,000 ms a day.
     */
    long DAY_MILLIS = 24 * HOUR_MILLIS;

    String OSS_REFERER = "android.vendor.example";
}
