/*
 * One answer to a paper question, held in several shapes: answer1 as integers, answer as strings,
 * answer2 as extra text, plus the user's photos, teacher images, comment, score and time spent.
 */
package com.dallalor.zenratia.entity;

import java.util.ArrayList;

public class PaperAnswerBean {
    /**
     * 答题状态
     */
    public Integer answerStatus;

    /**
     * 答案附
     */
    public String answer2;
    /**
     * 答案1
     */
    public ArrayList<Integer> answer1;
    /**
     * 答案多
     */
    public ArrayList<String> answer;
    /**
     * 我的图片
     */
    public ArrayList<String> attachs;
    /**
     * 批注图片
     */
    public ArrayList<String> attachsComment;
    /**
     * 得分
     */
    public String score;
    /**
     * 0,填空，１单选　２多选　３判断　４解答
     */
    public Integer type;
    /**
     * 评论
     */
    public String comment;

    /**
     * Boxed like answerStatus and type, so it can be null; unboxing it to int without a check
     * throws NullPointerException.
     */
    public Integer isCorrect;
    /**
     * 教师批改图片 -1单选题，2多选题，3判断题，其他为填空和解答
     */
    public ArrayList<String> correctImg;
    /**
     * 试卷表对应题ID
     */
    public String exerciseID;

    public String flowID;

    /**
     * 用时
     */
    public int period;

    public String subjectID;

    public ArrayList<String> imgs;

    /**
     * An int, while flowID is a String; the two are separate fields.
     */
    public int paperFlowID;

}
