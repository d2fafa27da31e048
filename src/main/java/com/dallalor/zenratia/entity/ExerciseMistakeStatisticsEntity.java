package com.dallalor.zenratia.entity;

public class ExerciseMistakeStatisticsEntity {
    /*
    "total": 83, //错题总数
    "todayAdd": 12, //今日新增数 "exerciseNumber": 45, //练习数
     */

    /**
     *  错题总数
     */
    public String total;
    /**
     * A string, although the sample holds the number 12.
     */
    public String todayAdd;
    /**
     *  练习数
     */
    public String exerciseNumber;
}
