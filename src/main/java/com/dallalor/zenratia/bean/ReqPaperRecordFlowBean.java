/*
 * Reports a paper-viewing record. The constructor fills client from AppUtil and sets studyType to
 * the view-analysis label, so callers set only IDs, times and period.
 */
package com.dallalor.zenratia.bean;

import com.dallalor.zenratia.util.AppUtil;

public class ReqPaperRecordFlowBean extends ReqBaseBean {

    public String prodID;
    public String paperID;

    public String startTime; // 2017-08-02 12:12:00
    public String endTime;
    public int period; // 做题时间

    public String orderID;

    public String client; // android, iphone
    public String studyType;
    
    
    public ReqPaperRecordFlowBean() {
        client = AppUtil.INSTANCE.getClient();
        studyType = "查看解析";
    }

}
