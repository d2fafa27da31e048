package com.dallalor.zenratia.entity;

import java.util.ArrayList;

/**
 * 我的刷题 左侧列表  实体类
 */
public class ExStructureBean {
    /*
    {
     "ID": "",
  "baseID": "",
  "name": "",
  "doneCount": 100,
  "questionCount": 150,
  "child": []
     }
     */
    public String ID;
    public String baseID;
    public String name;
    public int doneCount;
    public int questionCount;
    /**
     * Nests the same type, which forms a tree of any depth.
     */
    public ArrayList<ExStructureBean> child;
    /**
     *  非服务器返回字段，记录题目ID列表根据index排序 用于刷题
     */
    public ArrayList<String> questionIDs;
    /**
     *  非服务器返回字段，记录已做的题目的ID列表 用于刷题
     */
    public ArrayList<String> doneIDs;
    /**
     * 是否展开孩子结点 （点击后展开，再次点击收起）
     */
    public boolean expand=false;
}
