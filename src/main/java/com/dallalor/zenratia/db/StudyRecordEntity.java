/*
 * Holds one study_record_t row. Its public fields are read and written directly by the DAO, and
 * videoLength and videoAnchor are Integer so they can stay null.
 */
package com.dallalor.zenratia.db;

/**
 * 学习记录表
 */
public class StudyRecordEntity {

    /**
     * A rid of 0 means the record has not been stored yet: the insert turns 0 into NULL so the
     * database assigns the key.
     */
    public int rid; // 主键
    public String userID; // 用户
    public int pushStatus; // 推送状态
    public String flowID; // 学习流水唯一标识
    public String flowStartTime; // 学习流水开始时间
    public String prodID; // 学习商品id
    public String prodSpecsDetailID; // 学习商品规格详情id
    public String videoID; // 学习视频id
    public String liveID; // 学习直播id
    public String documentID;
    public Integer videoLength; // 视频总时长
    public Integer videoAnchor; // 最后学习视频时间点
    public int duration; // 学习时长
    public String channelID; // 直播间源ID
    public String taskID; // 任务唯一标识

    @Override
    public String toString() {
        return "StudyRecordEntity{" +
                "rid=" + rid +
                ", userID='" + userID + '\'' +
                ", pushStatus=" + pushStatus +
                ", flowID='" + flowID + '\'' +
                ", flowStartTime='" + flowStartTime + '\'' +
                ", prodID='" + prodID + '\'' +
                ", prodSpecsDetailID='" + prodSpecsDetailID + '\'' +
                ", videoID='" + videoID + '\'' +
                ", liveID='" + liveID + '\'' +
                ", documentID='" + documentID + '\'' +
                ", videoLength=" + videoLength +
                ", videoAnchor=" + videoAnchor +
                ", duration=" + duration +
                ", channelID='" + channelID + '\'' +
                ", taskID='" + taskID + '\'' +
                '}';
    }
}
