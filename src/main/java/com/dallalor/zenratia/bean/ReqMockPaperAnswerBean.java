/*
 * Mock paper submission with paper and product IDs, the time spent in seconds, and two maps keyed
 * by exercise ID.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 提交试卷-答题
 */
public class ReqMockPaperAnswerBean extends ReqBaseBean {

    public String prodID;
    public String paperID;

    public int doPaperTime; // 做题时间(秒):

    /**
     * Values are Object, so each entry can hold any answer shape.
     */
    public HashMap<String, Object> card; // card:{exerciseID:选项}
    public HashMap<String, ArrayList<String>> cardimg; // 图片

}
