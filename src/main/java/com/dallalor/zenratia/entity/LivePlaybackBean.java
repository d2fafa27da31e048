/*
 * One playback video of a live session, tying the video ID to its live session and to the product
 * and spec it belongs to.
 */
package com.dallalor.zenratia.entity;

public class LivePlaybackBean {

    /**
     * 视频名称
     */
    public String videoName;

    /**
     * 回放视频目标ID，直播为直播ID
     */
    public String videotargetID;

    /**
     * 回放视频ID
     */
    public String videoID;

    /**
     * 课件状态
     * 0没，１有，２有课件则是下载状态，３　下载完毕
     */
    public int problemStatus;
    /**
     * 直播ID
     */
    public String liveID;

    /**
     * 商品基本信息ID
     */
    public String prodBasicID;

    /**
     * 商品规格详细ID
     */
    public String prodSpecsID;
}
