/*
 * Holds a fetched list of per-question submission records for a paper or check, with int counters
 * for total, correct and wrong answers. The counters are plain fields, and nothing here derives
 * them from the list.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

/**
 * 获取paper或check的数据
 */

public class PaperFlowQuestionBean {
    public ArrayList<FlowQuestionBean> questions;
    public int totalCount;
    public int properCount;
    public int errorCount;


    // 某道题的提交记录
    public static class FlowQuestionBean {
        // 提交成功返回的ID
        public String ID;
        public String exerciseID;
        public String exerciseGroupID;
        // 考生答案
        public String answer1;
        public String answer2;
        public String score;
        public String answerStatus;
        public ArrayList<PaperAttachBean> attachs;

        public String studyPaperID;
        public String studyID;

        public String paperID;
        public String inputTime;
        /**
         * Typed Object, so its shape is left to whatever fills it.
         */
        public Object paperSection;

    }
}
