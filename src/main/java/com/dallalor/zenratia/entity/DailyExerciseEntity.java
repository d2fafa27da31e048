package com.dallalor.zenratia.entity;

/**
 * 刷题 每天
 */
public class DailyExerciseEntity {
    /*
   "questionID": "",
                 "date": "",
                             "subjectName": "",
                             "question": [{
                     "content": "详情的具体内容",
                                 "options": [A.大连,B.上海,C.北京,D.沈阳],
                                 "topic": [题眼],
                                 "analyze": [解题思路],
                                 "answer": ""
     }]
      */

    public String questionID;
    public String date;
    public String subjectName;
    /**
     * Both are single objects here, although the sample shows question as an array.
     */
    public PaperAnswerBean answer;
    public ExerciseItemBean question;

}
