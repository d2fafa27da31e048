/*
 * Holds live info: channel, stream URL, background, class name, times, status, view counts,
 * teacher, chat socket and host, and linked products.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class LiveInfoBean {

    public String channelID;

    public String rtmpUrl;
    public String liveBackground;
    public String className;
    public String beginTime;
    public String endTime;
    public int livingStatus;
    public String totalViews;
    public String onlineViews;
    public String livedViews;
    public String liveViews;
    public String livingViews;
    public String teacherName;
    public String liveChatSocket;
    public String liveChatHost;

    public ArrayList<ProdInfo> prod;

    /**
     * One product linked to the live, with its title, basic ID and specs ID.
     */
    public static class ProdInfo {
        public String title;
        public String prodBasicID;
        public String prodSpecsID;
    }
}
