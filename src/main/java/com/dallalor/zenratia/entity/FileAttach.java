package com.dallalor.zenratia.entity;

public class FileAttach {
    /*
    fileName 文件名
fileUrl 文件地址
fileSize 文件大小
fileType 文件类型123excel word ...
     */
    public String fileName;
    public String fileUrl;
    /**
     * A string with no fixed unit.
     */
    public String fileSize;
    public String fileType;
    /**
     * 刷题点评的评价，填报预校对和评价的图片，就这两处吧
     */
    public String url;
}
