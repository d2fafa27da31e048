/*
 * One notice: title, content, times and status as strings, plus lists of products and coupons.
 */
package com.dallalor.zenratia.bean;

import java.util.List;

public class NoticeDetailBean {

    public String noticeContent;
    public String publishTime;

    public String noticeTitle;
    public String noticeID;

    public String noticeStatus;
    public String optType;

    public List<MsgProdBean> prods;
    public List<CouponBean> coupons;

    public String inputUserName;

    /**
     * A product shown in a notice; every price, reduceMoney included, is a string.
     */
    public static class MsgProdBean {

        public String prodID;
        public String intro;
        public String reduceMoney;
        public String realPrice;

        public String logo;
        public String  price;
        public String ID;
        public String prodName;

    }
}
