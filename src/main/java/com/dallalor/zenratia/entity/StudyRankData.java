/*
 * One ranking board: study type and date type codes with their display names, plus the ranked
 * users.
 */
package com.dallalor.zenratia.entity;

import java.util.ArrayList;

public class StudyRankData {
    /**
     * 学号
     */
    public String sort;
    /**
     * 学习类型
     */
    public int studyType;
    /**
     * 姓名
     */
    public String name;
    /**
     * 学习情况
     */
    public String learning;
    /**
     * 时间类型
     */
    public int dateType;

    /**
     * Display names for the studyType and dateType codes.
     */
    public String studyTypeName;
    public String dateTypeName;

    public ArrayList<StudyRankUserInfo> list;
}
