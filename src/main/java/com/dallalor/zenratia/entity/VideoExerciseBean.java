/*
 * Quiz that appears during a video: when it appears, how often, whether analysis shows, whether it
 * can be skipped, and the question IDs.
 */
package com.dallalor.zenratia.entity;

import java.util.ArrayList;

public class VideoExerciseBean {
    /**
     * ID
     */
    public String ID;
    /**
     * videoID
     */
    public String videoID;

    /**
     * appearSeconds
     */
    public int appearSeconds;

    /**
     * showCount
     */
    public int showCount;
    /**
     * 1:显示解析;0:不显示解析
     */
    public int isDisplayAnalysis;
    /**
     * 是否可以跳过(1:是)
     */
    public int isSkip;
    /**
     * 题目ID数组
     */
    public ArrayList<String> questionIDs;


}
