/*
 * One exercise answer within a paper flow, with its answer type, images, time spent, score and
 * status.
 */
package com.dallalor.zenratia.entity.req;

import java.util.ArrayList;

public class ReqSubmitPaperAnswerBean {

    /**
     * paperFlowID : 1111111
     * flowID : a84f9146bf314b47884f73d8d2d4c880
     * exerciseID : 20180425194019iibJH8j7
     * answer1 : [1,2]
     * answer2 : []
     * type : 1
     * imgs : []
     * period : 120
     * score : 10
     * answerStatus : 1
     */

    public ArrayList<Integer> answer1;
    public ArrayList<String> answer2;
    public String flowID;
    public String exerciseID;
    public int type;
    public ArrayList<String> imgs;
    public Integer answerStatus;
    public int period;
    /**
     * Held as an int while flowID is a string; the score below is held as a string.
     */
    public int paperFlowID;

    public String score;

}
