/*
 * Full product detail for the detail and introduction pages: pricing, live state, flash-sale or
 * group-buy state, validity, coupons, teachers and recommendations. Most fields are filled
 * straight from response data. fromStudyFormat instead builds a detail from an already purchased
 * StudyBean. Flash-sale and group-buy data each come as an activity bean plus a settings bean.
 * isGroupSale and isFlashSale start at 2, the not-on-sale value, so both read as off until data
 * sets them.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class ProductDetailBean {

    public String prodID;
    public String prodType;
    public String prodName;
    public String prodShortName;
    public String prodSubTitle;
    public String prodStatus;
    public String prodDetail;
    public String logo;
    public String course;
    /**
     * Integer, so it may be null when the source gives no attribute.
     */
    public Integer prodAttr; // 普通课程，二级手机(直播课)，一级手机(教程,图书)
    public String area;
    public int isFaceProd; // ** 是否面授产品（0 否 1 是 2 待校验）

    public String avgRating;
    // 学员
    public int learnPeopleCount;
    // 课程
    public int prodCourseNum;
    // 判断有无直播
    public int isLive;
    // 直播
    public int prodLiveNum;
    // 习题
    public int prodExerciseNum;
    // 图书
    public int prodBookNum;

    // 推荐
    public int homeRECIndex;
    public int prodCenterRECIndex;
    // 直播中
    public int isLiving;
    public String livingStatus;
    // 1对1
    public int isOneToOne;

    // 团购，抢购的
    public int isFlashsaleProd;
    public FlashSaleBean flashsale;
    public FlashSaleSettingEnttiy flashSaleSetting;

    public int isGroupbuyProd;
    public GroupbuyBean groupbuy;
    public GroupSaleSettingEntity groupSaleSetting;

    // 0：不可预约 1：可预约
    public String isDistribution;
    public int allowedTransaction; // 是否允许交易 (0 :否；1:是)
    public ArrayList<CouponBean> coupons;
    public int isHbfq;
    public String labelIDs;
    public boolean isEntranceExam;
    public String distributionIncome;

    public int isGroupSale = 2; // 1:团购上架中；2:没上架
    public int isFlashSale = 2;

    public int myIsBuy; // '1':已购买,'2':未购买
    public String data_prodType;

    //讲解视频播放
    public String playUrl;

    public String prodFlag;
    public String price;
    public String realPrice;

    public String isCollection;
    public String liveID;
    public String liveUrl;
    public String liveBackground;
    public int isRated;

    public int ID;//课程有，资料没有
    public ArrayList<HbfqBean> hbfq;
    public String hbfqPrice;
    public String hbfqNumsInSeller;
    public String beginTime;
    public String endTime;
    public String liveRangeTime;
    public String liveViewings; // 直播观看量
    /**
     * A nullable Integer, while validType and the validity begin and end times are strings.
     */
    public Integer validDays;
    public String validType;
    public String validBeginTime;
    public String validEndTime;

    public int payTimeEndLength;
    public String prodContentID;

    public String outLink;
    public int isTestSee;
    public int isNeedSchool; // 是否展示学校
    public int isBindQQ;

    // ==== 介绍页
    public ActivityIconInfo activity;
    public String orderID;
    public String intro;
    public String describe;
    public ArrayList<TeacherBean> teachers;
    public int hasGift;
    public String catID;
    public String catName;
    public String keyWord;
    public int isBuy;
    public String channelID;

    public int isExclusiveProd; // ** 是否独家产品（0 否 1 是）
    public ArrayList<ProductIntroBean> recProducts; // **

    // 由已购学习项构造详情，视为已购买
    public static ProductDetailBean fromStudyFormat(StudyBean studyBean) {
        ProductDetailBean bean = new ProductDetailBean();
        bean.prodID = studyBean.prodID;
        bean.prodType = studyBean.prodType;
        bean.prodStatus = studyBean.prodStatus;
        bean.logo = studyBean.logo;
        bean.prodName = studyBean.prodName;
        bean.prodAttr = studyBean.prodAttr;
        bean.intro = studyBean.intro;
        // Both purchase flags are set to 1, the purchased value in myIsBuy's comment, so pages
        // built from this bean take the bought path.
        bean.isBuy = 1;
        bean.myIsBuy = 1;
        bean.isOneToOne = studyBean.isOneToOne;
        bean.isLiving = studyBean.isLiving;
        bean.prodFlag = studyBean.prodFlag;
        bean.orderID = studyBean.orderID;
        bean.validType = studyBean.validType;
        bean.validDays = studyBean.validDays;
        bean.validBeginTime = studyBean.validBeginTime;
        bean.validEndTime = studyBean.validEndTime;
        bean.liveID = studyBean.liveID;
        bean.liveBackground = studyBean.liveBackground;
        bean.liveUrl = studyBean.liveUrl;
        bean.playUrl = studyBean.playUrl;
        bean.outLink = studyBean.outLink;
        return bean;
    }

    /**
     * Group-buy settings kept beside groupbuy: team and buyer counts, the price as text, an
     * end-timer text, a team-display flag and a status code.
     */
    public static class GroupSaleSettingEntity {
        public String endTimerText;
        public int groupCount;
        public int groupbuyCount;
        public String groupbuyPrice;
        public boolean showGroupTeams;
        public int status;
    }

    /**
     * Flash-sale settings kept beside flashsale: the price as text, notice and coupon flags, a
     * countdown split into hours, minutes and seconds, the sale count, a timer-display flag and a
     * status code.
     */
    public static class FlashSaleSettingEnttiy {
        public String flashsalePrice;
        public int isNotice;
        public int isUseCoupon;
        public int leftHour;
        public int leftMinute;
        public int leftSecond;
        public int saleCount;
        public boolean showTimer;
        public int status;
    }

}
