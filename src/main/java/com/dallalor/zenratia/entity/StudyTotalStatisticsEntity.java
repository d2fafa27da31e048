/*
 * Overall study totals with same-day counterparts, split by practice, documents, live and video.
 * Most totals have a matching Daily field, and every value except studyCount is a string, so
 * arithmetic needs parsing first.
 */
package com.dallalor.zenratia.entity;

public class StudyTotalStatisticsEntity {
    /**
     * studyCount
     */
    public int studyCount;
    /**
     * 最后学习时间
     */
    public String lastStudyTime;
    /**
     * 总学习时长
     */
    public String duration;

    /**
     * 当日总学习时长
     */
    public String durationDaily;
    /**
     * 总练习刷题数
     */
    public String exerciseNumber;
    /**
     * 当日总练习刷题数
     */
    public String exerciseNumberDaily;

    /**
     * 总练习学习时长
     */
    public String exerciseDuration;
    /**
     * 当日总练习学习时长
     */
    public String exerciseDurationDaily;
    /**
     * 总练习正确率
     */
    public String exerciseAccuracy;

    /**
     * 总文档学习时长
     */
    public String documentDuration;

    /**
     * 当日文档视频学习时长
     */
    public String documentDurationDaily;

    /**
     * 总直播学习时长
     */
    public String liveDuration;
    /**
     * 当日直播学习时长
     */
    public String liveDurationDaily;
    /**
     * 总视频学习时长
     */
    public String videoDuration;
    /**
     * 当日视频学习时长
     */
    public String videoDurationDaily;

}
