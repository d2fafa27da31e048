/*
 * Start-exam result: a type code and a list of target addresses.
 */
package com.dallalor.zenratia.entity;

import java.util.ArrayList;

public class StartExamInfo {
    /**
     * type 判断是跳转考试列表
     */
    public int type;
    /**
     * 跳转地址
     */
    public ArrayList<String> newUrl;
}
