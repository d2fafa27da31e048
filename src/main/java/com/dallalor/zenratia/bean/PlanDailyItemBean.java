/*
 * Per-product daily plan progress. Video and work statuses are kept as strings rather than
 * numbers.
 */
package com.dallalor.zenratia.bean;

public class PlanDailyItemBean {

    public String prodID;
    public String prodName;
    public String videoStatus;//0已看 1未看
    public String planVideoNumber;
    public String comVideoDuration;
    
    public String workStatus; //0已看 1未看
    public String videoNumber;


}
