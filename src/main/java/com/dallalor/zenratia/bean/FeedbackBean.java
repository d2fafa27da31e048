/*
 * Holds one feedback list entry: question, types, content, status and creation time.
 */
package com.dallalor.zenratia.bean;

public class FeedbackBean {

    public String ID;
    public String questionName;
    public String exerciseType;
    public String feedbackQuestionType;
    public String feedbackContent;
    public String feedbackStatus;
    public String createdAt;
}
