/*
 * Product card used in lists and recommendations: IDs, images, name, price and discount, validity
 * window, buyer counts, activity icons and details, countdown values, marks and optional live
 * data. ProdDetailInfo.recProducts holds a list of these.
 */
package com.dallalor.zenratia.entity;

import com.dallalor.zenratia.bean.ProdLiveBean;

import java.util.ArrayList;

public class ProdIntroEntity {
    public String ID;

    /**
     * 商品logo
     */
    public String prodLogo;

    public String prodID;

    public String prodBasicID;

    public String salesVolume;
    /**
     * 商品主图
     */
    public String prodMainDiagram;

    public String prodSpecsDetailID;

    /**
     * 商品价格
     */
    public String price;
    public String prodName;
    /**
     * 有效期开始
     */
    public String beginTime;
    /**
     * 有效期结束
     */
    public String endTime;

    /**
     * 人数
     */
    public int peopleNumber;
    public int isBuy;

    public String prodDetailID;

    /**
     * 优惠价
     */
    public String favorablePrice;

    /**
     * 1、2、3视频，教学包，试卷
     */
    public String prodType;

    public int memberNumber;

    /**
     * 活动数据
     */
    public ProdActivityIconInfo activity;

    /**
     * Full activity record, separate from the icon data in activity.
     */
    public ProdActivityInfo activityNews;

    /**
     * 0没，１有
     */
    public int priceMore;

    /**
     * A long, while activityCountdown below holds seconds as an int.
     */
    public long countDownTime;

    /**
     * 倒计时秒数
     */
    public int activityCountdown;

    /**
     * 自定义时间
     */
    public int activityCustomTime;

    /**
     * List of mark strings for the product.
     */
    public ArrayList<String> prodMarks;

    public String liveID;

    /**
     * Live details, paired with liveID.
     */
    public ProdLiveBean liveNews;
}
