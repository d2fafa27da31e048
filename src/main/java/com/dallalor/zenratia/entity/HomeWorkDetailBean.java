/*
 * Full detail of one homework item: the task, answer and exercises each carry text, images or file
 * attachments, and separate status integers track submission, review, comments, repair and answer
 * visibility. Submission data sits in two HomeworkSubmitInfo slots, submitInfo and ownSubmit, and
 * practice papers sit in two HomeWorkPaperBean lists. Linked classes, subjects and bound live
 * sessions hang off their own lists.
 */
package com.dallalor.zenratia.entity;

import java.util.ArrayList;

public class HomeWorkDetailBean {
    public String ID;
    public String title;
    public String day;
    public int answerSeeStatus;
    public int aheadStatus;
    public String workContent;
    public ArrayList<String> workImgArr;
    public ArrayList<FileAttach> workFileArr;
    public ArrayList<FileAttach> answerFileArr;
    public ArrayList<FileAttach> exercisesFileArr;
    public String answerContent;
    public ArrayList<String> answerImgArr;
    public String answerSeeTime;
    public String submitEndAt;
    public int submitStatus;
    public int workStatus;
    public int commentsStatus;
    public int seeAnalyzeStatus;
    public ArrayList<ClassItemInfo> classArr;
    public HomeworkSubmitInfo submitInfo;
    public HomeworkSubmitInfo ownSubmit;
    public ArrayList<DataEntity> subjectArr;
    public ArrayList<String> exerciseArr;
    public ArrayList<HomeWorkPaperBean> paperArr;
    public ArrayList<HomeWorkPaperBean> exercisePaperArr;

    public int workType;
    public ArrayList<LiveInfo> bingLiveArr;
    public String workGroupID;
    public int repairStatus;
}
