/*
 * Report entry. rankIndex is an int for the selection page, and every other field, including rank
 * and points, is a string.
 */
package com.dallalor.zenratia.bean;

public class ReportBean  {
    // 选择页
    public int rankIndex;

    public String rank;
    public String name;
    public String point;
    public String full;
    public String id;
    public String msg;
}
