/*
 * Appraisal request for a target such as a live session or explanation video. It carries the
 * product and order, free text, comma-separated labels and an int score.
 */
package com.dallalor.zenratia.bean;

// 直播，讲解视频
public class ReqAppraiseBean extends ReqBaseBean {
    public String prodID;
    public String targetType;
    public String targetID;
    public String targetName;
    public String content;
    public String labels; // "质量差,表述有误" -- 多个用,隔开
    public int score;
    public String orderID;

    /**
     * The field's type is this same class, so one request can nest another. toString prints it
     * recursively, stopping where a nested list is null.
     */
    public ReqAppraiseBean list;

    /**
     * userID comes from ReqBaseBean and is printed after the bean's own fields.
     */
    @Override
    public String toString() {
        return "ReqAppraiseBean{" +
                "prodID='" + prodID + '\'' +
                ", targetType='" + targetType + '\'' +
                ", targetID='" + targetID + '\'' +
                ", targetName='" + targetName + '\'' +
                ", content='" + content + '\'' +
                ", labels='" + labels + '\'' +
                ", score=" + score +
                ", orderID='" + orderID + '\'' +
                ", list=" + list +
                ", userID='" + userID + '\'' +
                '}';
    }
}
