/*
 * Coupon counts by state, all held as strings: total, expired, usable and used.
 */
package com.dallalor.zenratia.entity;

public class UserCouponCountBean {

    /**
     * total
     */
    public String total;
    /**
     * 过期数量
     */
    public String expiredNum;
    /**
     * 可用数量
     */
    public String usableNum;
    /**
     * 已使用数量
     */
    public String hasUsedNum;
}
