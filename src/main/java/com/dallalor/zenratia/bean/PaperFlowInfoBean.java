/*
 * Holds a paper-answering record for upload. It has separate exam and practice entries of the same
 * nested shape. Every field is a public String, so times, durations and scores are all sent as
 * text.
 */
package com.dallalor.zenratia.bean;

/**
 * 答题记录，上报数据
 */

public class PaperFlowInfoBean {
    public FlowInfoBean exam;
    public FlowInfoBean pratice;

    public static class FlowInfoBean {
        // 开始做题时间
        public String startTime;
        // 结束做题时间
        public String endTime;
        public String paperID;
        public String ID;
        public String studyType;
        // 花费时间:秒
        public String period;
        // 总时长
        public String totalPeriod;
        public String studyID;
        public String userID;
        public String openTime;
        public String orderID;
        public String client;
        public String inputTime;

        public String score;
        public String studyStatus;
    }
}
