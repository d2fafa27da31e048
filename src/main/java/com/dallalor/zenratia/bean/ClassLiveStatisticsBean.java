/*
 * Holds one point of class live statistics: the time as text and as a number, in-class and
 * not-in-class counts, and the arrive point.
 */
package com.dallalor.zenratia.bean;

public class ClassLiveStatisticsBean {

    public String timeStr;
    public long timeNum;
    public int inClassNum;
    public int notInClassNum;
    public String arrivePoint;
}
