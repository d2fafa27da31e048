/*
 * Holds a test's title, remark, display flags, valid and show-paper times, and the user's paper
 * count.
 */
package com.dallalor.zenratia.bean;

public class KaoShiInfoBean {
    public String title;
    public String remark;
    public int isShowPaper;
    public int isShowFraction;
    public String validStartTime;
    public String validEndTime;
    public String showPaperTime;
    public int userPaperNum;
}
