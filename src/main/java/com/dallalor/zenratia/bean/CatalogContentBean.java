/*
 * Holds one catalog content entry: product and content IDs, video and live data, paper and exam
 * IDs, price, buy, collect and appraise flags, and two work lists.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class CatalogContentBean {
    /**
     * These type codes are Strings "1" to "6", so compare them with equals, not ==.
     */
    public static final String type_prod = "1";
    public static final String type_doc = "2";
    public static final String type_paper = "3";
    public static final String type_kaoshi = "4";
    public static final String type_live = "5";
    public static final String type_video = "6";

    public String prodBasicID;
    /**
     * Starts at 2 rather than the int default 0 when nothing assigns it.
     */
    public int removed = 2;
    public int ID;
    public String videoID;
    public String videoLength;
    public int lookBack;

    public int livingStatus;
    public int trySee;
    public int allowExpSecond;

    public String channelID;
    public String prodMainDiagram;
    public String prodStatus;
    public String liveRangeTime;

    public String prodContentID;
    public String prodContentType;
    public String prodContentName;


    public String title;
    public String useBeginTime;
    public String useEndTime;

    public String paperID;
    public String examID;

    public String price;
    public String videoStatus;

    public int fromLiveID;
    /**
     * Entries of this same type, so entries can form a tree; the field is null until assigned.
     */
    public ArrayList<CatalogContentBean> videoList;

    public int isAppraise;
    public int isCollect;
    public int isBuy;

    public ArrayList<CatalogWorkInfo> workList;
    public ArrayList<CatalogWorkInfo> bindWorkList;
}
