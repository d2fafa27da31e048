/*
 * Line chart data: the x-axis labels and one or more y series.
 */
package com.dallalor.zenratia.entity;

import java.util.ArrayList;

public class StudyLineChartEntity {
    /**
     * x轴数据
     */
    public ArrayList<String> dataX;

    public ArrayList<DataYValue> dataY;

    /**
     * One series: a title and a list of float values.
     */
    public static class DataYValue {
        public ArrayList<Float> groupData;
        public String title;
    }
}
