/*
 * Holds the details of one order: top-level order, delivery, payment and timing fields, plus a
 * list of OrderDetailsBean line items, each with its own productInfo. No logic runs here;
 * everything is read and written through public fields.
 */
package com.dallalor.zenratia.bean;

import java.util.List;

public class ScoreOrderDetailBean {
public String ID;
    public int integralNum;
    public String code;
    public String receiveFullAddress;
    public String receiveTelephone;
    public String receiveName;
    public String orderCode;
    public String periodNumber;
    public int logisticStatus;
    public String orderStatus;
    public String orderStatusText;
    public String logisticData;
    public int prodSysType;

    public String orderID;
    public int prodCount;
    public int prodIntegralNum;

    public List<OrderDetailsBean> orderDetails;
    public String amount;
    public String payAmount;
    public String buyerText;
    public String postageAmount;
    public String prodAmount;
    public String paymentText;
    public String orderInputTime;
    public String orderPayTime;
    public String orderCloseTime;
    public String payment;
    public String orderFinishTime;
    public String orderProdAmount;
    public String refundAmount;
    public String removeEmployeeID;
    public String orderDeviceText;

    /**
     * Static nested class, so line items can be created without an outer instance.
     */
    public static class OrderDetailsBean{

        public String orderID;
        /**
         * These counts and amounts are strings, while the outer bean keeps prodCount and
         * prodIntegralNum as ints, so code moving values between them must convert.
         */
        public String prodCount;
        public String prodIntegralNum;
        public String prodContentID;
        public OrderProductBean productInfo;
        public String prodBasicID;
        public String prodSpecsID;
        public int prodIsPermanent;
        public String amount;
        public String payAmount;
        public String prodAmount;
        public String createdAt;
        public int companyID;
        public int orderProductStatus;
        public int adminAmount;
        public int integralNum;
    }

}
