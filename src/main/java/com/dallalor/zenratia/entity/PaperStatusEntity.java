/*
 * User state for one paper: whether it is collected, plus the most recent study record.
 */
package com.dallalor.zenratia.entity;

public class PaperStatusEntity {

    /**
     * ID
     */
    public String paperID;
    /**
     * 是否收藏 0否 1是
     */
    public int isCollect;

    /**
     * An object field, so it is null unless filled in; check before reading its members.
     */
    public LastStudyInfo lastStudy;

    /**
     * studyStatus is a boxed Integer because null has its own meaning, being graded, separate from
     * 0 and 1.
     */
    public static class LastStudyInfo {
        /**
         * 学习记录月ID
         */
        public int ID;
        /**
         * 试卷ID
         */
        public String paperID;
        /**
         * 试卷名称
         */
        public String paperName;
        /**
         * 得分
         */
        public String score;
        /**
         * 可空	批改为null，其它数字 0无效|1有效
         */
        public Integer studyStatus;
        /**
         * 最近一次参与时间
         */
        public String openTime;
    }
}
