/*
 * Describes one exam paper and its answer counts, and nests further papers of the same shape, so a
 * paper list can form a tree.
 */
package com.dallalor.zenratia.entity;

import java.util.ArrayList;

public class KaoShiAnswerStatisticInfo {
    /**
     * ID
     */
    public String ID;
    /**
     * 试卷关键字
     */
    public String paperKeyword;
    /**
     * 试卷标题
     */
    public String title;
    /**
     * 0练习无限制答题，1限制答题
     */
    public int paperType;
    /**
     * 统计
     */
    public AnswerStatistic statistic;
    /**
     * Child papers use this same class, so each may carry its own statistic and further children.
     */
    public ArrayList<KaoShiAnswerStatisticInfo> subPaperList;

    /**
     * Pairs the number of papers the user has done with the total, for example 3 of 10.
     */
    public static class AnswerStatistic {

        /**
         * 我已做试卷总数
         */
        public int answerQusertionTotal;
        /**
         * 试卷总数
         */
        public int paperQusertionTotal;
    }
}
