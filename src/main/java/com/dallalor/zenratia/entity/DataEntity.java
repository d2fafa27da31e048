/*
 * Generic named row reused for files, subjects and categories, carrying an ID, name, title, type
 * code, selection flag and structured-document URL.
 */
package com.dallalor.zenratia.entity;

/**
 * 数据，科目，分类
 */
public class DataEntity {
    public String ID;
    /**
     * 文件、科目名称，分类名称等
     */
    public String name;
    /**
     * 分类接口用
     */
    public String title;
    /**
     * 100：分类名称下有文件夹（包含分类、临轴纸的）
     * 200：只有分类名称（包含标签的）
     */
    public String type;
    /**
     *  是否是选中状态 分类选择用到
     */
    public boolean isSelected;
    /**
     * 结构化文档用
     */
    public String structureUrl;
}
