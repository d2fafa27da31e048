/*
 * Plain holder of year, month and day as public ints, with no range checks.
 */
package com.dallalor.core.data;

/**
 * @Description 年月日信息
 */
public class YMDInfo {

    public int year;
    public int month;
    public int day;

}
