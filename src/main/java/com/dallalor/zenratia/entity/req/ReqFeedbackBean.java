/*
 * Feedback report tied to a subject, channel, target or exercise group, with contact, text,
 * attachments and client details.
 */
package com.dallalor.zenratia.entity.req;

import com.dallalor.zenratia.entity.FileAttach;

import java.util.ArrayList;

public class ReqFeedbackBean {
    public String subjectID;
    public String channelID;
    public String targetID;
    public String exerciseGroupID;
    public String feedbackContact;
    public String feedbackContent;
    /**
     * Attached files sent along with the feedback text.
     */
    public ArrayList<FileAttach> feedAttach;
    public String feedbackClient;
    /**
     * Client, phone and app version strings, so the report can be matched to a build and device.
     */
    public String clientVersion;
    public String phoneVersion;
    public String appVersion;
    public String feedbackQuestionType;
    public String feedbackQuestionID;

    /**
     * Product, spec detail and video the feedback refers to, when it concerns course content.
     */
    public String prodID;
    public String prodSpecsDetailID;
    public String videoID;

    public String exerciseType;

}
