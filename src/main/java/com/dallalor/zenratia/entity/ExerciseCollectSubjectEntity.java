/*
 * One subject in the saved-question list, with its ID, name, question total and a client-side
 * ordered list of question IDs.
 */
package com.dallalor.zenratia.entity;

import java.util.ArrayList;

/**
 * 刷题的题目的收藏列表科目列表
 */
public class ExerciseCollectSubjectEntity {
    public String ID;
    public String name;
    public int questionTotal;
    /**
     *  非服务器返回字段，记录题目列表-根据index排序
     */
    public ArrayList<String> questionIDs;
}
