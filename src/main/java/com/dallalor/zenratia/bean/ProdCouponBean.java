/*
 * A product's coupon list together with the coupon currently selected.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class ProdCouponBean {

    public ArrayList<CouponBean> coupons;
    public CouponBean selected;

}
