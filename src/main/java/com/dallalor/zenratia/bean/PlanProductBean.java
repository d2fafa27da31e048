package com.dallalor.zenratia.bean;

public class PlanProductBean {

    public String prodID;
    public String prodName;
    public String prodType; // "prodType":"产品类型product-普通产品",
    public int prodAttr; // "prodAttr":"产品属性(1-直播|2-手机)"

    public int videoCount; // "videoCount":102, 视频课数量
    /**
     * A value of 3600 is one hour.
     */
    public int videoTime;  // "videoTime":3600, 视频课时长数秒
    public int paperCount; //"paperCount":11, 视频作业数量
    public int documentCount; // "documentCount":4, 资料数量
    /**
     * An unset status is 0, which the codes here read as completed.
     */
    public int status;// 状态(0-学习完成|1-未开始|2-进行中|3-过期未学|4-未激活|5-已过期)

    public int workCount;
    public int paperExerciseCount;

    public boolean bSelected; // 用于面板中多选




}
