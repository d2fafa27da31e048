package com.dallalor.zenratia.entity;

public class HomeworkInfo {
    public int type;
    public String title;
    public String ID;
    /*"submitEndAnp":"提交结束时间戳"submitStatus"是否提交1.已提交 -1.未提交"evaluateStatus"是否评价0.去评价 1.已评价 -1.未点评(评价后变成已评价状态)*/
    /*"type": 1,
   "title": "",
   "subject": "",
   "workList": [
       {
           "subjectName": "语文",
		   "name":"作业组名称",
           "id": "1",
           "releaseDate": "",
           "submitTime": "",
           "isSubmit": 1,
           "isEvaluate": 0,
           "teacherName": "",
           "teacherPhoto": ""
       },*/
    public int workStatus;
    public int commentsStatus;
    public String releaseDate;
    public String timeSlotStart;
    public String timeSlotEnd;
    public String submitEndAt;
    /**
     * 1 means submitted and -1 means not submitted.
     */
    public int isSubmit;
    /**
     * 0 means still to evaluate, 1 means evaluated and -1 means not yet commented.
     */
    public int isEvaluate;
    public String teacherPhoto;
    public String teacherName;
    public String className;
}
