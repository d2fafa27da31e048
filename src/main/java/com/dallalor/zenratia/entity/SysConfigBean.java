package com.dallalor.zenratia.entity;

/**
 * type 0 and type 2 both mean default text. Only 1 marks a system message.
 */
public class SysConfigBean {
    /**
     * 1系统消息  2默认文本 0默认文本
     */
    public int type;
    /**
     * 显示内容
     */
    public String text;

    public int status;
}
