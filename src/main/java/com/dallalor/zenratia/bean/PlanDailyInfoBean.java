/*
 * Daily plan summary. Counts and accuracy are strings, but the cycle number and the exercise
 * duration are ints.
 */
package com.dallalor.zenratia.bean;

public class PlanDailyInfoBean {
    public String planVideoNumber; //"计划视频条数",
    public int planCycle; // "第N周期"
    //"comExerciseAccuracy":"作业完成正确率",
    public String comExerciseAccuracy;
    public String planWorkNumber;  //"计划作业题数",
    public int comExerciseDuration ; // "comExerciseDuration":"作业完成时长",



}
