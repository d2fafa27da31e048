package com.dallalor.zenratia.entity;

import java.util.ArrayList;

public class ExerciseCardEntity {
    /*
    "ID": "",
      "paperID": "",
      "paperFlowID": "",
      "date": "",
      "studyType": "模块刷题(1:模块刷题 2:年份刷题 3:专项刷题 4:知识点刷题 5:模拟试卷刷题 6:我的刷题) ",
      "questionID": "",
      "answer": []
     */
    public String date;
    public String paperFlowID;
    public String paperID;
    /**
     * A string holding one of the codes 1 to 6 from the sample.
     */
    public String studyType;
    public ArrayList<PaperAnswerBean> answer;
}
