/*
 * Coupons for order confirmation: lists keyed by string per product, plus order-wide ones.
 */
package com.dallalor.zenratia.entity;

import com.dallalor.zenratia.bean.CouponBean;

import java.util.ArrayList;
import java.util.HashMap;

public class ConfirmOrderCouponEntity {

    public HashMap<String,ArrayList<CouponBean>> product;
    public ArrayList<CouponBean> order;
}
