/*
 * One question of a paper. It holds the question's content, answers, analysis and error
 * statistics, the server-returned answer record in answerInfo, and display fields for the standard
 * and user answers as text or lists. isObjective classifies the question from question_types
 * alone.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;
import java.util.List;

public class PaperQuestionItemBean {
    public String ID;
    public String exid;

    public String reid;
    public String exGroupID;
    public String question;

    public ArrayList<String> answer;
    public ArrayList<String> answerImgs;
    public String question_analyze;
    public String question_catalog;
    public String subject;
    public String subject_addon;

    public int question_types;
    public List<PaperVideoBean> question_vedio;
    public Object question_standard_answer;

    public double score; // 考试时给的分值
    public String errorRate;
    public int totalCount;
    public int errorCount;
    public String point;

    /**
     * Stays null until filled, so code that reads answer1 or score through it must check for null
     * first.
     */
    public AnsnwerInfo answerInfo; // answerInfo用于服务器传回的数据

    /**
     * Integer rather than int, so it stays null until a page order is set.
     */
    public Integer index; // 页面序号
    public String answerStatus;

    // 显示用
    public String standardAnswerText; // 标准答案
    public String userAnswerText; // 用户答案
    public ArrayList<String> standardAnsList; // 标准答案
    public ArrayList<String> userAnsList; // 用户答案
    public String userAnswer;
    public String chargeComment;
    public String teacherComment;
    public int isCollection;

    public ArrayList<PaperAttachBean> attachs;

    /**
     * True only for question_types 1, 2 or 6. Any other value, including the default 0, counts as
     * not objective.
     */
    public boolean isObjective() {
        return question_types == 1 || question_types == 2 || question_types == 6;
    }

    /**
     * Answer record carried inside answerInfo. The answer slots, score and status are text, and
     * the attachments are a list.
     */
    public static class AnsnwerInfo {
        public String answer1; // 考试时记录答案
        public String answer2; // 考试交卷后记录的答案
        public ArrayList<PaperAttachBean> attachs;
        public String score;
        public String answerStatus;
    }

}
