/*
 * Holds one feedback in full. It repeats every FeedbackBean field as its own rather than
 * subclassing it, and adds the reply, status text, the question and both attachment lists.
 */
package com.dallalor.zenratia.bean;

import com.dallalor.zenratia.entity.ExerciseItemBean;
import com.dallalor.zenratia.entity.FileAttach;

import java.util.ArrayList;

public class FeedbackDetailBean {

    public String ID;
    public String questionName;
    public String exerciseType;
    public String feedbackQuestionType;
    public String feedbackContent;
    public String feedbackStatus;
    public String reply;
    public String createdAt;
    public String exerciseGroupID;
    public String targetID;
    public String feedbackStatusTxt;
    public ExerciseItemBean question;
    public ArrayList<FileAttach> attachs;
    public ArrayList<FileAttach> replyAttachs;
}
