package com.dallalor.zenratia.entity;

/**
 * 试卷目录
 */
public class KaoshiCatalogEntity {
    /**
     * 试卷编号
     */
    public String examinationID;
    /**
     * 试卷编号有效结束
     */
    public String validEndTime;
    /**
     * 试卷编号名称
     */
    public String title;
    /**
     * 试卷编号有效开始
     */
    public String validStartTime;
}
