/*
 * Feedback request with question and content text, contact, client and version strings, and
 * attachment IDs. Optional product, exercise group and paper IDs tie the feedback to a target.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class ReqFeedbackBean extends ReqBaseBean {

    public String feedbackQuestion; // 问题描述
    public String feedbackContent; // 问题描述
    public String feedbackClient;
    public String targetID;
    public String feedbackContact;
    
    public String appVersion;
    public String clientVersion;
    public String phoneVersion;
    public ArrayList<String> feedAttachIDs;

    public String prodID;
    public String exerciseGroupID;
    public String paperID;

    public String exerciseType;


}
