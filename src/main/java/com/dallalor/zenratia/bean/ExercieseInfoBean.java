package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class ExercieseInfoBean {

    /**
     * type int 题目类型，0：客观题，1：主观填空题，2：主观简答题
     * options Array type=0时，选择题的选项
     * stem string type=0时，选择题的题干
     * topic string type=1或type=2时，填空题或简答题中的题目
     * answerImgs Array 题目中的图片链接
     * audio string 听力音频地址
     * answer Array type=1或type=2时，填空题或简答题中的答案，数组是因为一道题可能有多个答案
     * reference Array type=1或type=2时，填空题或简答题中的答案图片，数组是因为一道题的答案可能由多个图片组成
     * topid string type=1或type=2时，填空题或简答题中的流水号
     * course string 课程编号
     * questionID string 习题ID
     * parse string 题目解析
     * create_time string 创建时间
     * update_time string 更新时间
     * status int 题目状态
     * userFraction string 用户得分
     * score string 该题总分数
     * chargeComment string 班主任评语
     * teacherComment string 任课教师评语
     * video Array 相关视频
     */
    public int  type;
    /**
     * Used only when type is 0. topic, answer, reference and topid apply to types 1 and 2.
     */
    public ArrayList<String>    options;
    public String   stem;
    public String   parse;

    public String   questionID;
    public String   audio;
    public String   create_time;
    public String   update_time;
    public String   chargeComment;
    /**
     * score and userFraction are Strings and must be parsed before they are compared.
     */
    public String   score;
    public String   userFraction;
    public String   teacherComment;
    public int  status;

    public String   topic;
    public ArrayList<PaperVideoBean>  video;
    public ArrayList<String>    answer;
    public ArrayList<String>    reference;
    public ArrayList<String>    answerImgs;
    public String   topid;
    public String   course;

}
