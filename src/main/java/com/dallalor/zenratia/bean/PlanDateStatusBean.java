package com.dallalor.zenratia.bean;

/**
 * An unset status is 0, which the codes below read as all completed.
 */
public class PlanDateStatusBean {

    public String recordDate; // "recordDate":"日期",
    /**
     * {
     *  0 视频，试卷都完成
     *  1 视频完成
     *  2 试卷完成
     *  3 都没完成
     * }
     */
    public int status; // "status":"状态"


}
