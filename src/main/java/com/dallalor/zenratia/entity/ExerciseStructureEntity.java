package com.dallalor.zenratia.entity;

import java.util.ArrayList;

public class ExerciseStructureEntity {
    /*私有数组
{
    "ID": "",
            "provinceID": "",
            "subjectID": "",
            "title": "",
            "studyType": 1,
            "questionCount": 10,
            "structure": [{
        "ID": "",
                "baseID": "",
                "name": "",
                "doneCount": 5,
                "questionCount": 5,
                "child": []
    }]
} */
    public String ID;
    public String provinceID;
    public String subjectID;
    public String title;
    /**
     * 模块刷题(1:模块刷题 2:年份刷题 3:专项刷题 4:知识点刷题 5:模拟试卷刷题 6:我的刷题)
     * 接口中不需要传，我的刷题页面判断是我的刷题还是真是的结构化目录
     */
    public String studyType;
    public int questionCount;
    /**
     * Top-level nodes only; deeper levels hang off each node's child list.
     */
    public ArrayList<ExStructureBean> structure;
}
