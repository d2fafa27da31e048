package com.dallalor.zenratia.ui.study;

import java.io.Serializable;

public class ProdStudyInfo implements Serializable {
    // 课程ID
    public String prodID;
    // 内容ID
    public String prodContentID;
    // 规格ID
    public String specID;
    // 目录ID
    public String catalogID;
    // 视频ID
    public String videoID;
    // 视频名称
    public String videoName;
    // 内容类型
    public String contentType;
    // 试听视频剩余时长
    public long trySeeLeftTime;
    // 试听结束时间
    public long trySeeEndTime;
    // 作业状态
    public int problemStatus;
    // 是否已购买
    public int isBuy;
    public String liveID;
}
