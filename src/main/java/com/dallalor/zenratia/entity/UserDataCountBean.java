/*
 * Badge counts for the user: collections, notes, mistakes and coupons as strings; cart and notice
 * counts as ints.
 */
package com.dallalor.zenratia.entity;

public class UserDataCountBean {

    /**
     * 收藏数
     */
    public String count_collection;

    /**
     * 笔记数
     */
    public String count_note;
    /**
     * 错题数
     */
    public String count_mistake;
    /**
     * 优惠券数量
     */
    public String count_coupon;
    /**
     * 购物车数量
     */
    public int count_cart;

    /**
     *  通知数量
     */
    public int count_notice;
}
