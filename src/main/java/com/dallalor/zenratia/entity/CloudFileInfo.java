/*
 * One cloud file row: ID, name, type, URL and creation time string.
 */
package com.dallalor.zenratia.entity;

/**
 * 图片视频选择界面的列表的参数
 */
public class CloudFileInfo {
    public String ID;
    public String fileName;
    public String fileType;
    public String fileUrl;
    public String createAt;
}
