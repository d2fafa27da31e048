/*
 * Homework group: an ID, a name, subjects as DataEntity rows, an early-answering flag, linked
 * classes and a list of day strings.
 */
package com.dallalor.zenratia.entity;

import java.util.ArrayList;

/**
 *  有：作业名称，科目名称，从同一个接口拿的，也可以去掉，该接口只用
 */
public class HomeWorkGroupEntity{
/*
    "ID"作业组ID"name"作业组名称"subject"科目（作业内容名称）"aheadStatus"提前作答状态
    "classArr": []"dayArr"作业天数
     */
public String ID;
public String name;
public ArrayList<DataEntity> subject;
public int aheadStatus;
public ArrayList<ClassItemInfo> classArr;
public ArrayList<String> dayArr;
}
