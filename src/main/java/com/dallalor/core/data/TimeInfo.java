package com.dallalor.core.data;

/**
 * A duration split into days, hours, minutes and seconds (see TimeUtil.getTimeInfo).
 */
public class TimeInfo {

    public int day;
    public int hour;
    public int minutes;
    public int seconds;

}
