/*
 * One practice paper inside a homework: the paper ID and name, template mold, submit and comment
 * statuses, a flow ID, and submit times kept as strings.
 */
package com.dallalor.zenratia.entity;

public class HomeWorkPaperBean {
    /*
     "exercisesSubmitAt":刷题提交时间
    paperFlowID":刷题卷流ID,
    "ID"试卷ID"name"试卷名称"status"刷题数据提交状态(0:未开始 1:已完成 2:进行中),
    "mold"刷题试卷模板(1.组卷 2.专项)
     */
    public String ID;
    public String name;
    public String mold;
    public int submitStatus;
    public int commentsStatus;
    public String paperFlowID;
    public String exercisesSubmitAt;
    public String submitEndAt ;
}
