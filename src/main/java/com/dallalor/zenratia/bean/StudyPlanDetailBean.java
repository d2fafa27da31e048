/*
 * Study plan detail with its time span and total days, the per-cycle plan items, the current
 * cycle, and counts of done and undone tasks.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class StudyPlanDetailBean {

    public String planID;
    public String startTime;
    public String endTime;
    public int totalDay; // 计划总天数

    public ArrayList<PlanItemBean> planItem;
    public int planCycleNum; // 第N周期

    public int progressDay; // 任务已完成数量
    public int errorDay; // 任务未完成数量


}
