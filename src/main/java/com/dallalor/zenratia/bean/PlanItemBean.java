/*
 * One cycle of a study plan for a product. planCycle is a nullable Integer, while every total and
 * per-day figure is kept as a String.
 */
package com.dallalor.zenratia.bean;

public class PlanItemBean {

    public Integer planCycle;
    public String prodName;
    public String startTime;
    public String endTime;
    public String totalDay;
    public String totalVideoNum;
    public String totalVideoWorkNum;
    public String totalVideoDuration;
    public String totalExerciseNum;
    public String everyDayVideo;
    public String everyDayExercise;


}
