/*
 * Product record with string prices and text, int flags and counters, and a nested GroupbuyBean;
 * it has no logic.
 */
package com.dallalor.zenratia.bean;

public class GroupShareBean {

    public int ID;
    public String catID;
    public String   logo;
    public String prodName;
    public String validType;
    public int initCount;
    public String price;
    public String  realPrice;
    public int prodAttr;
    public String intro;
    public int avgRating;
    public String area;
    public String prodDetail;

    public String prodStatus;

    public String prodFlag;
    public String   prodType;
    public String prodID;

    public int isHbfq;//1是 0否
    public int isBindQQ;
    public int hasGift;

    public int saleCount;
    public String course;
    /**
     * prodCenterRECIndex and homeRECIndex are plain ints and are 0 on a new instance.
     */
    public int prodCenterRECIndex;
    public int homeRECIndex;
    public int isGroupbuyProd;// 1是拼团 0否
    public GroupbuyBean     groupbuy;


}
