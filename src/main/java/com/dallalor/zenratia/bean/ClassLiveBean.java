/*
 * Holds one class live session: times, status, channel and product IDs, the interaction total, and
 * the playback status, count and list.
 */
package com.dallalor.zenratia.bean;

import com.dallalor.zenratia.entity.LivePlaybackBean;

import java.util.ArrayList;

public class ClassLiveBean {

    public int interactionTotal;
    public String liveID;
    public String liveName;
    public String startHourMinute;
    public String durationShow;
    public String channelID;
    public String prodName;
    public String prodSpecsID;

    public String beginTime;
    public String endTime;
    public int liveStatus;

    public String prodID;
    public int userStatus;

    public int liveVideoBackStatus;
    public int liveVideoBackNum;
    public ArrayList<LivePlaybackBean> playbackList;
}
