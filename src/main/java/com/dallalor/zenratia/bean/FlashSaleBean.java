/*
 * Flash sale details: ids, prices and times as strings, counts and flags such as isNotice,
 * buyStatus and isUseCoupon as ints, with no logic.
 */
package com.dallalor.zenratia.bean;

public class FlashSaleBean {

    public String flashsaleID;
    public int flashsaleInitNum;
    public String price;
    public String activityEndTime;

    public String shareUrlTitle;
    public int isNotice;
    public String orderID;
    public String activityBeginTime;
    public String shareUrlContent;
    public int buyStatus;

    public String  activityName;
    public String  flashsaleNum;
    public int  isUseCoupon;
    public int saleCount;
    public String  flashsalePrice;
}
