/*
 * Order submission request. It holds buyer details, payment type and amount, sale context
 * (flash-sale, group-buy and team IDs), coupons, delivery details and the product list.
 * orderDevice starts as android and productType as product; other fields stay null or zero until
 * set.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

/**
 * 提交订单
 */
 

public class ReqSubmitOrderBean extends ReqBaseBean {

    public String orderUserName;
    public String orderTelphone;
    public String orderUniversity;
    public String orderDevice = "android";
    public String realPay;//    产品的价格，
    public String payType; // alipay"[ali pay,wechat pay]

    public String userRemark;
    public int orderSource;//  sourceType        在哪个页面下单（课程js=课程详情，中心js=课程中心，活动js=活动详情）
    public String productType = "product"; //   比如[course=课程 category=分类]
    public String amount; //   amount          比如10000.00

    public String flashsaleID;
    public String groupbuyID;
    public String teamID; // 如果是开团，不用填
    public ArrayList<String> coupons;
    public String couponID; // 单独购买时有
    public String receiveCollege; // '收货人学校',
    public String receiveDorm; // '收货人宿舍',
    public String receiveName; // 收货人姓名
    public String receiveTelephone; // 收货人电话
    // ====
    public String prodID;
    public ArrayList<OrderProductBean> list;
    public String address;
    /**
     * isCreater and isExclusiveOrder are Integer, so they can be left null rather than sent as 0.
     */
    public Integer isCreater;
    public String courseID;
    public String schoolId;
    public String QQCode;
    public String area;


    public Integer isExclusiveOrder;
    public int prodCount; // 数量



}
