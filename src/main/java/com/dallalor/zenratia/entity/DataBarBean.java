/*
 * Bar chart data, where the dataX labels pair by index with the dataY float values.
 */
package com.dallalor.zenratia.entity;

import java.util.ArrayList;

public class DataBarBean {
    /*
    "dataX": ["3-9", "10-15"],
             "dataY": [30, 6]
     */
    public ArrayList<String> dataX;
    public ArrayList<Float> dataY;
}
