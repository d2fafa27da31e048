/*
 * Per-product Gantt chart row with planned and done counts for videos and exercises, plus lists of
 * start and end time strings.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class PlanGanttChartBean {

    public String prodName;
    public int totalVideoNum;
    public int videoNumber;
    public int totalExerciseNum; // 计划作业题数
    public int exerciseNumber; // 作业题数
    public ArrayList<String> startTime;
    public ArrayList<String> endTime;


}
