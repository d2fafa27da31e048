/*
 * Study statistics page data: participation figures, a bar chart and totals. Every count and
 * duration in the nested types is a string, so it must be parsed before any arithmetic; the
 * durations marked as seconds are in seconds.
 */
package com.dallalor.zenratia.entity;

public class StudyStatisticsEntity {

    /**
     * 参与统计
     */
    public LoginStatisticsBean loginStatistics;

    /**
     * 视频作业模柱状图
     */
    public DataBarBean LoginPeriodChart;
    /**
     * 学习服务总数统计信息
     */
    public TotalStatisticsTableBean totalStatisticsTable;


    /**
     * Participation over the last 30 days, and the last time.
     */
    public static class LoginStatisticsBean {
        /**
         * 近30天总参与天数
         */
        public String totalLoginNum;

        /**
         * 最后参与时间
         */
        public String lastLoginTime;

    }

    /**
     * Overall totals plus same-day figures; the video and daily durations are stated in seconds.
     */
    public static class TotalStatisticsTableBean {
        /**
         * 总刷题数
         */
        public String totalExerciseNum;


        /**
         * 总的练习时长
         */
        public String totalExerciseDuration;
        /**
         * 累计学习时长 （秒单位）
         */
        public String totalVideoDuration;
        /**
         * 客观题正确率
         */
        public String objectiveAccuracy;

        /**
         * 当天刷题数
         */
        public String dailyExerciseNum;
        /**
         * 当天练习时长（秒单位）
         */
        public String dailyExerciseDuration;
        /**
         * 当天学习时长（秒单位）
         */
        public String dailyVideoDuration;
    }

}
