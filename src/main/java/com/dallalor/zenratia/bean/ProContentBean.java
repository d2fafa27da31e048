/*
 * One shared row type for course or material, paper, and video entries, each using its own group
 * of fields. A checked flag marks selection.
 */
package com.dallalor.zenratia.bean;

public class ProContentBean {


    // 课程，资料
    public String prodID;
    public String prodName;
    public String logo;
    public String studyStatus;
    public String orderID;
    public String isBuy;

    public String docID;
    public String docAlias;
    public String docType;
    public String isAppraise;
    public String collectID;
    public String targetID;

    //===================

    public String paperName;
    public String paperID;
    public String paperType;
    /**
     * Integer, so it can be left null where the data has no such value.
     */
    public Integer isValid; // Collection里有

    // =======

    public String videoID;
    public String videoThumbnail;
    public String videoName;

    //======fav

    public boolean checked;
}
