/*
 * Study statistics summary with an int study count defaulting to 0, times, question count and
 * correct rate as strings, and a nested StudyRecordBean.
 */
package com.dallalor.zenratia.bean;

public class StudyStatisticsBean {

    /**
     * 学习天数
     */
    public int studyCount = 0;
    public String videoTime;
    public String paperTime;
    /**
     * 新增做题数
     */
    public String questionCount;
    /**
     * 正确率
     */
    public String correctRate;

    public String studyDay;
    public String studyTime;

    public StudyRecordBean studyRecord;
}
