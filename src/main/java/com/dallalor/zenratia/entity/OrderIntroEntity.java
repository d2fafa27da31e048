/*
 * Order summary: order number, order ID, amount and a status code, all held as strings, so status
 * checks compare strings.
 */
package com.dallalor.zenratia.entity;

public class OrderIntroEntity {

    /**
     * code|订单号|0未支付,1有产品有效,4已退,-1无效、超时过期了的订单、订单取消、商家或客户删除
     */
    public String code;
    /**
     * 订单ID
     */
    public String orderID;
    /**
     * 订单金额
     */
    public String amount;
    /**
     * 0待付款，1待发货 ，5待成团，6待收货，7待评价，8拒收，9已收货,10退款中， 11退款完毕，12已评价，13已取消,18状态未全部完成联动到订单状态
     */
    public String orderStatus;
}
