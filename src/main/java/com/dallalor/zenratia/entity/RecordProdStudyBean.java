package com.dallalor.zenratia.entity;

/**
 * Study record for one product content. contentType is a string, so compare codes such as "1" as
 * text.
 */
public class RecordProdStudyBean {

    /**
     *  创建时间
     */
    public String createdAt;

    /**
     * 商品基本信息ID
     */
    public String prodID;

    /**
     *
     * 商品规格详细详细
     */
    public String prodSpecsDetailID;

    /**
     * 商品logo
     */
    public String prodLogo;
    /**
     * 名称
     */
    public String prodName;

    /**
     * 内容名称
     */
    public String contentName;

    /**
     * 内容类型 1录播 2直播回放 3签到 4直播讲义 5课件 6作业 7问题 8评论 9录播笔记
     */
    public String contentType;

    /**
     * 内容ID
     */
    public String contentID;

    /**
     * Null unless set. It carries only channelID.
     */
    public AttachInfo attach;

    /**
     * A separate name and image from prodName and prodLogo above. This is null unless set.
     */
    public ProdInfo prodInfo;

    public static class AttachInfo {
        public String channelID;
    }

    public static class ProdInfo {
        public String prodMainDiagram;
        public String prodName;
    }
}
