/*
 * Product summary: prices as strings, int flags, an activity icon, a nested GroupbuyBean and a
 * list of HbfqBean, with no logic.
 */
package com.dallalor.zenratia.bean;

import java.util.List;

public class GroupBuyDataBean {

    public String area;

    public String realPrice;

    public String  price;

    public String prodID;
    public String logo;
    public String prodName;

    public GroupbuyBean groupbuy;
    public String prodType;

    public int isBindQQ;
    public int isHbfq;
    public int hasGift;
    public ActivityIconInfo activity;
    public List<HbfqBean> hbfq;
    public int isGroupbuyProd;// 1是拼团 0否
    public String hbfqNumsInSeller;

}
