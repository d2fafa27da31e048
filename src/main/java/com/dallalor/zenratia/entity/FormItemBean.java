package com.dallalor.zenratia.entity;

public class FormItemBean {
    /*
            fieldKey：提交的字段
    type：1输入框 2下拉框 3直播课 4图片 5文件 6班级
    submitValue：提交的类型

    fieldKey: "outline",
type: 4,
submitValue: "预校对图片 替换图片",
         */

    public String fieldKey;
    /**
     * Selects the input kind, 1 to 6 in the sample.
     */
    public int type;
    public String submitValue;

}
