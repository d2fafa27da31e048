/*
 * Details of one favorite target in a single flat shape: product fields, target fields, document
 * and paper fields, and IDs, grouped by the marker comments.
 */
package com.dallalor.zenratia.entity;

import java.util.ArrayList;

public class CollectTargetBean {
    /**
     * prodNews
     */
    public String title;
    public String prodBasicID;
    public String prodName;
    public String prodMainDiagram;
    public String specsMainDiagram;
    public int prodStatus;
    public int salesVolume;
    /**
     * Price is kept as a string, so any arithmetic on it needs parsing first.
     */
    public String price;
    public String videoID;
    /**
     *  是否已经购买
     */
    public int isBuy;
    /**
     * targetNews
     */
    public String type;
    public String targetName;
    /**
     *  试卷专享
     */
    public String docName;
    /**
     *  文档类型 分隔
     */
    public String docType;
    /**
     *  试卷类型 小切端 自己加的字段
     */
    public String paperType;
    public String targetID;
    /**
     * 试卷详情题目IDS 数组 "," 分隔
     */
    public ArrayList<String> questionIDs;
    /**
     * 试卷ID
     */
    public String paperID;
    public String ID;
}
