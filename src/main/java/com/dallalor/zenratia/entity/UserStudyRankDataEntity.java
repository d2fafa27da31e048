/*
 * Ranking boards plus daily and weekly study duration.
 */
package com.dallalor.zenratia.entity;

import java.util.ArrayList;

public class UserStudyRankDataEntity {
    /**
     * 排行榜
     */
    public ArrayList<StudyRankData> rank;
    /**
     * 学习时长统计
     */
    public StatisticsData duration;

    /**
     * Both values start as the placeholder "暂无记录", which stays until data replaces it.
     */
    public static class StatisticsData {
        /**
         * 日学习
         */
        public String dailyLearningDuration = "暂无记录";
        /**
         * 周学习
         */
        public String weeklyLearningDuration = "暂无记录";
    }
}
