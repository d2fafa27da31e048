/*
 * Submission record for one homework: who submitted, its content and images, status ints for
 * submission, evaluation and comments, and the repair type. Two nested types add detail:
 * HomeworkEvaluateBean rows in evaluateList hold evaluation text, images and staff name, while
 * ExerciseSubmitLog in exercisesLog holds the practice paper's flow, submit time and comment
 * status.
 */
package com.dallalor.zenratia.entity;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeworkSubmitInfo {
    /*"employeeName"老师名称（点评老师名称）"content"内容
"imgArr"作业图片数组"fileArr"作业文件数组"type"提交状态 -1.老师未提交 1.老师已提交"createdAt"提交时间*/
    public String userName;
    public String telephone;
    /**
     * Commenting and evaluating staff are stored as two separate names, commentsEmployeeName and
     * evaluateEmployeeName, which may differ.
     */
    public String commentsEmployeeName;
    /**
     * 评价过的记录
     * -1:未评价
     */
    public Integer evaluateLevel;
    public String evaluateEmployeeName;
    public String content;
    /**
     * Submitted images and comment images are separate string lists.
     */
    public ArrayList<String> imgArr;
    public ArrayList<String> commentsImg;
    /**
     * Submit time is a plain string, as in the sample date in the block comment.
     */
    public String createdAt;
    /**
     * 提交状态 -1.老师未提交 1.老师已提交
     */
    public int type;
    /**
     * 是否提交过作业（1:已提交作业）
     */
    public int updateAllow;
    /**
     * 评价状态 -1.学生未评价1:学生已评价
     */
    public int evaluateStatus;
    /**
     * 点评状态（1.已点评）
     */
    public int commentsStatus;
    /**
     * 点评类型 0/1/2 刷题点评/文件点评/补刷文件点评
     */
    public int repairType;
    /**
     *  刷题点评-刷题评价 数据
     */
    public ArrayList<HomeworkEvaluateBean> evaluateList;
    /**
     * One evaluation entry in evaluateList: text, a list of image strings and the staff name.
     */
    public static class HomeworkEvaluateBean{
        /*"content"点评内容"imgArr"点评文件数组 "name"点评人名字名字也取自姓名*/
        public String evaluateContent;
        public ArrayList<String> evaluateImgArr;
        public String employeeName;

    }
    public String ID;
    /**
     * 刷题点评中 电子试卷（structureCommentsVO）
     */
    public ExerciseSubmitLog exercisesLog;
    /**
     * Recursive shape: both maps key entries by paper name to further ExerciseSubmitLog objects,
     * and in the sample those nested entries carry only a flow ID, submit time and comment status.
     */
    public static class ExerciseSubmitLog{
        /*"exercisesFlowID": "4158",
                   "exercisesSubmitAt": "2020-06-05 15:24:33",
                   "commentsStatus": 1,
                   "exercisePaper": {
               "文科-选修三-专项练习1": {
                   "exercisesFlowID": "4158",
                           "exercisesSubmitAt": "2020-06-05 15:24:33",
                           "commentsStatus": 1
       }
           },
           "paper": {
               "文科-选修三-专项练习1": {
                   "exercisesFlowID": "4158",
                           "exercisesSubmitAt": "2020-06-05 15:24:33",
                           "commentsStatus": 1
       }
           }*/
        public String exercisesFlowID;
        public String exercisesSubmitAt;
        /**
         * Comment status as an int; the sample shows 1 for a commented paper.
         */
        public int commentsStatus;
        /**
         * 刷题点评中 电子试卷（structureCommentsVO）
         */
        public HashMap<String, ExerciseSubmitLog> exercisePaper;
        /**
         * 刷题点评中 电子试卷（structureCommentsVO）中尚未点评的部分
         */
        public HashMap<String, ExerciseSubmitLog> paper;
    }
}
