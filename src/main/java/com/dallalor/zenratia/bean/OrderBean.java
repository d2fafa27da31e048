/*
 * Holds an order: codes, amounts, status, payment, receiver, product lines, coupons, staged
 * sub-orders and activity data. The amounts are Strings while endTime is a long.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class OrderBean {



    public String orderID;
    public Integer orderSource;
    public String orderCode;
    public String parentOrderID;
    public String amount;
    public String prodAmount;
    public String postageAmount;
    public String payAmount;
    public int prodSysType;
    public String orderStatus;
    public String orderStatusText;
    public int isPayment;
    public String payment;
    public String paymentText;
    public String orderCloseTime;
    public String orderPayTime;
    public String orderInputTime;
    public String userRemark;

    public String receiveTelephone;
    public String receiveName;
    public String receiveFullAddress;
    public int logisticStatus;

    public long endTime;

    public int mainOrder;

    /**
     * Each element has the OrderProductBean shape that formatToConfirmOrder builds.
     */
    public ArrayList<OrderProductBean> product;
    public ArrayList<CouponBean> coupons;


    public int isInstallment;
    public String periodNumber;
    /**
     * Sub-orders of this same type, so orders can nest.
     */
    public ArrayList<OrderBean> byStagesData;


    public ActivityInfoBean activity;

    /**
     * Starts at 10, and isFold starts true, when nothing assigns them.
     */
    public int integralNum = 10;
    public boolean isFold = true;





    /**
     * A group with its status, expiry time and member avatars.
     */
    public static class GroupBean {

        public String groupID;
        public int groupStatus;

        public String expirationTime;
        public ArrayList<GroupMemberBean> member;

    }

    /**
     * Activity data: group buy ID, member number, status, share text and the group with its
     * members.
     */
    public static class ActivityInfoBean {

        public String groupBuyID;
        public int memberNumber;
        public int status;
        public ShareInfoBean shareInfo;
        public GroupBean group;
    }

    public static class ShareInfoBean {
        public String url;
        public String title;
        public String content;
    }

}
