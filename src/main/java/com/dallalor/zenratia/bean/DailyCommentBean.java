/*
 * Two comment lists, headmaster and teacher, sharing one item type.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class DailyCommentBean {

    public ArrayList<DailyCommentItemBean>  headmaster;
    public ArrayList<DailyCommentItemBean>  teacher;
}
