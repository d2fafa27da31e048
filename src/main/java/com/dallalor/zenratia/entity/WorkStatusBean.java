/*
 * Work task status with label strings and ARGB colors for done, not done and not started, plus
 * submitted and unsubmitted counts.
 */
package com.dallalor.zenratia.entity;

public class WorkStatusBean {
    public static final String STATUS_SELECTED = "选中";
    public static final String STATUS_DONE = "已完成";
    public static final String STATUS_NOT_DO = "未完成";
    public static final String STATUS_NONE = "没任务";
    public static final String STATUS_NOT_BEGIN = "未开始";
    public static final String STATUS_DEFAULT = "有事件";
    /**
     * ARGB ints with full alpha, for example 0xFF43BA35.
     */
    public static final int STATUS_COLOR_DONE = 0xFF43BA35;
    public static final int STATUS_COLOR_NOT_DO = 0xFFFF1616;
    public static final int STATUS_COLOR_NOT_BEGIN = 0xFF709EE8;

    public int status; //当前状态：0方案未选择，1方案已选择
    public int submitCount;//已提交数量
    public int notSubmitCount;//未提交数量
    /**
     * Starts at -1, unlike the int default 0, so an unset count differs from zero.
     */
    public int liveNum = -1;
}
