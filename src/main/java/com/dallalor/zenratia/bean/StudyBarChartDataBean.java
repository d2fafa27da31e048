/*
 * Bar chart data for study statistics: the user's value, chart values as Float with their header
 * labels, and district and ranking text.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

/**
 * 学习统计 - 柱状图
 */
public class StudyBarChartDataBean {


    public String userValue;
    public ArrayList<Float> chartData;
    public ArrayList<String> chartHeadData;
    public String districtName;
    /**
     * 全区排名
     */
    public String districtRanking;
    /**
     * 班级排名
     */
    public String classRanking;

    public String Ranking;

}
