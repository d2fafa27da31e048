package com.dallalor.zenratia.entity;

import com.dallalor.zenratia.ui.paper.AnswerOptionBean;

import java.util.ArrayList;

/**
 * 试题
 */
public class ExerciseItemBean {
    /*
    "ID": "",
            "stem": [题干],
            "topic": [题眼],
            "audio": [听力],
            "options": [A.大连,B.上海,C.北京,D.沈阳....],
            "parse": [解题思路],
            "reference": [],
            "questionType"题目类型1:单选题2:多选题3:不定项选择题,12:填空题,13:问答题,14:计算题,15:应用题
            "score": 4,
            "isCollection": 1,
            "answers": [{
        "answer": "",
              "isCorrect": 1
    }],
            "subjectID": "",
            "structureName": "",
            "structureDescription": "",
            "index": 1,
            "storeTopicID": "",
            "isLast": false
     */

    public String ID;
    /**
     * topic is an object, although the sample shows an array.
     */
    public ExerciseTopicBean topic;
    public ArrayList<AnswerOptionBean> options;
    public String parse;
    public ArrayList<String> reference;
    /**
     * A string, although the sample value is the number 4.
     */
    public String score;
    public int isCollection;
    public PaperAnswerBean answer;
    public String subjectID;
    /**
     * 结构化名称
     */
    public String structureName;
    public String structureDescription;
    public int questionType;
    public String stem;
    /**
     *  我的刷题-错题列表独有
     */
    public String storeTopicID;
    /**
     * Boxed, so it may be null; unboxing a null throws.
     */
    public Integer index;
    // 非服务器返回字段
    public boolean isLast;
    public ExerciseExtraInfo extraInfo;

    /**
     * 是否是客观题
     * @return bool 值
     */
    public boolean isObjective(){
        // Types 1, 2 and 3 count as objective; 12 to 15 and every other value return false.
        return questionType==1||questionType==2||questionType==3;
    }
 /**
  * Leaves out type 2 (multiple choice), so type 3 is grouped with single choice here.
  */
 public boolean isSingleChoiceObjective(){
        return questionType==1||questionType==3;
    }
}
