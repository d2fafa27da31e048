/*
 * Serializable data holder with public fields for string identifiers and time strings, an int flag
 * and two long trial-viewing values, with no behaviour of its own.
 */
package com.dallalor.zenratia.ui.live;

import java.io.Serializable;

/*
  @Describe   视频详情需要数据
 */
public class LiveParamInfo implements Serializable {

    public String   liveName;
    public String   prodID;
    public String   prodName;
    public String   specID;
    public String   liveID;
    public String   channelID;
    public String   beginTime;
    public String   endTime;
    public int      isBuy;
    public long     trySeeEndTime;
    public long     trySeeLeftTime;
}
