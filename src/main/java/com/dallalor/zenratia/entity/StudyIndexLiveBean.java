/*
 * Live session card on the study home page: IDs, background image, start time and date, name,
 * teacher, usage window, live status, a replay-exists flag and the replay list. Each replay is a
 * LivePlaybackBean.
 */
package com.dallalor.zenratia.entity;

import java.util.ArrayList;

public class StudyIndexLiveBean {

    /**
     * ID
     */
    public String ID;
    /**
     * 直播背景图
     */
    public String liveBackground;

    /**
     * 商品基本信息ID
     */
    public String prodID;

    /**
     * 规格套餐详细ID
     */
    public String prodSpecsID;

    /**
     * 直播开始时间
     */
    public String beginTime;

    /**
     * Channel of the live room; study records carry a channelID in their attach data too.
     */
    public String channelID;

    /**
     * 直播时间
     */
    public String liveDate;


    public String liveName;

    public String teacherName;

    /**
     * 使用开始
     */
    public String useBeginTime;

    /**
     * 使用结束
     */
    public String useEndTime;

    /**
     * 直播状态 string(特殊枚举用于回放10）
     * 1=暂未开始，2=直播中，3=已结束，10=回放
     */
    public int livingStatus;

    /**
     * 直播回放视频是否存在 1=存在。0=不存在
     */
    public int liveVideoBackStatus;

    /**
     * 直播回放列表
     */
    public ArrayList<LivePlaybackBean> playbackList;
}
