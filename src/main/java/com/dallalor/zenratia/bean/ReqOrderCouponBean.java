/*
 * Coupon query by product IDs. The list starts empty, so callers can add to it without a null
 * check.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

/**
 * 购物车，下单确认界面，优惠券
 */

public class ReqOrderCouponBean extends ReqBaseBean {

    public ArrayList<String> prodIDs = new ArrayList<>();
}
