/*
 * Plain holder for the five string fields of a WeChat Pay request.
 */
package com.dallalor.zenratia.bean;

/**
 * 微信支付参数（调起 PayReq 所需）
 */
public class WxPayBean {
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    public String sign;
}
