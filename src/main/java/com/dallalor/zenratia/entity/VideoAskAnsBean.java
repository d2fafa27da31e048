/*
 * One question asked on a video and its reply: ID, video name and ID, timing, question and reply
 * text, attachments on both sides, handled status and times. status is a string holding 0 or 1, so
 * compare it as a string.
 */
package com.dallalor.zenratia.entity;

import java.util.ArrayList;

public class VideoAskAnsBean {
    /**
     * ID
     */
    public String ID;

    /**
     * videoName
     */
    public String videoName;

    /**
     * timing
     */
    public String timing;

    /**
     * content
     */
    public String content;
    /**
     * replyContent
     */
    public String replyContent;

    /**
     * videoID
     */
    public String videoID;

    /**
     * 创建时间
     */
    public String createdAt;
    /**
     * 提问答疑
     */
    public ArrayList<FileAttach> askingFile;

    /**
     * 回复
     */
    public ArrayList<FileAttach> answerFile;

    /**
     * 状态，0未处理，１已处理
     */
    public String status;
    /**
     * 回复时间
     */
    public String replyTime;
}
