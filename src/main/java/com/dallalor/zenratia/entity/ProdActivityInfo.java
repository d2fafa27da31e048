/*
 * Promotion state of a product spec, covering timed activities, group buys and flash sales: IDs,
 * discounted price, time window, countdown flags, remaining quantity, sales and group size. team
 * carries the group-buy content, and inventory is the activity quantity minus the units already
 * redeemed.
 */
package com.dallalor.zenratia.entity;

import com.dallalor.zenratia.bean.ProdGroupListBean;

public class ProdActivityInfo {

    /**
     * A long, unlike activityCountdown, which is only an int flag saying whether a countdown
     * exists.
     */
    public long countDownTime;
    /**
     * 活动倒计时标志，0没有倒计时 1有倒计时
     */
    public int activityCountdown;

    /**
     * Plain integer; no unit is defined here.
     */
    public int activityCustomTime;
    /**
     * 活动id
     */
    public String activityID;

    /**
     * 商品基本信息ID
     */
    public String prodBasicID;

    /**
     * 商品规格ID
     */
    public String prodDetailID;

    /**
     * 拼团id
     */
    public String groupBuyID;

    /**
     * 优惠价
     */
    public String favorablePrice;

    /**
     * 开始时间
     */
    public String startTime;

    /**
     * 结束时间
     */
    public String endTime;
    /**
     * 闪售ID
     */
    public String flashSaleID;
    /**
     * 活动是否有数量0，没，１有有数量（闪售用）
     */
    public int isUsedCoupons;
    /**
     * 剩余可购买数，活动数量减去商品已兑总数
     */
    public int inventory;
    /**
     * 比率
     */
    public int rateSale;

    /**
     * 销售量
     */
    public int prodOrderNum;

    /**
     * 拼团成员人数
     */
    public int memberNumber;

    /**
     * 拼团活动内容
     */
    public ProdGroupListBean team;

    /**
     * 活动状态
     */
    public int status;
}
