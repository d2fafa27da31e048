/*
 * Reports video study progress. The constructor fills client from AppUtil and leaves the anchor,
 * IDs, times, period, order and status for the caller to set.
 */
package com.dallalor.zenratia.bean;

import com.dallalor.zenratia.util.AppUtil;

/**
 * 上报用户学习视频进度
 */

public class ReqVideoRecordFlowBean extends ReqBaseBean {
    /**
     * 视频开始时间点(x秒开始)
     */
    public int videoAnchor;
    public String prodID;
    public String videoID;
    public String startTime;
    public String endTime;
    /**
     * 花费时间
     */
    public int period;
    /**
     * 各类订单号 若无则可以不填
     */
    public String orderID;
  
    /**
     * android, iphone
     */
    public String client;
    /**
     * 继续学习、已学完、查看回放、抢先试学 学习中、学习完
     */
    public String studyStatus;

    public ReqVideoRecordFlowBean() {
        client = AppUtil.INSTANCE.getClient();
    }
}
