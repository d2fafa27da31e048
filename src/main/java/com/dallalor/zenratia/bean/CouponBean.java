/*
 * Holds a coupon with its effective and use windows, meet price, discount, use rules and the
 * products it applies to.
 */
package com.dallalor.zenratia.bean;

public class CouponBean {

    public String ID;
    public String couponsID;
    public String name;
    public int status;
    public int type;
    public int isGet;
    public int getType;
    public String meetPrice;
    public String couponShowName;
    public int useCondition;
    public int useType;
    public int useDaysAgo;
    public String discountsPrice;
    public int discountsUnit;
    public String effectiveBegin;
    public String effectiveEnd;
    public String prodSpecID;
    public String getNum;
    public int doubleUse;
    public int effective;
    public String useTimeBegin;
    public String useTimeEnd;
    public int productsType;
    public String usingID;
    /**
     * Products bound to this coupon; the field is null until assigned.
     */
    public java.util.ArrayList<ProdsBean> prods;

    /**
     * One product the coupon applies to, with its validity window, logo, type and learner count.
     */
    public static class ProdsBean {

        public String prodID;
        public String prodName;
        public String validType;
        public String validBeginTime;
        public String validEndTime;
        public String logo;
        public String prodType;
        public int learnPeopleCount;
    }
}
