/*
 * Submits one answered question with its paper, study and exercise IDs, both answer slots, score,
 * status and attachments. Everything is text except the attachment list.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class ReqSubmitQuestionBean extends ReqBaseBean {

    public String prodID;
    public String paperID;
    public String score;
    public String studyPaperID;

    public String exerciseID;
    public String exerciseGroupID;
    public String answer1;
    public String answerStatus;
    public String answer2;
    public String studyID;

    public ArrayList<PaperAttachBean> attachs;

}
