/*
 * Holds a user's personal-center summary: counts of studies, orders, collections, coupons, notes,
 * mistakes and notices, plus study time, order and distribution status, the distribution product
 * range with its review description, and a balance. Every count is kept as a string.
 */
package com.dallalor.zenratia.bean;

import java.util.List;

public class UserCenterDataBean {

    public String orderStatus;
    public String studyCount;
    public String orderCount;
    public String studyTime;
    public String collectionCount;
    public String couponCount;
    public String noteCount;
    public String mistakesCount;
    public String distributionStatus;

    public String approveDesc;//	[String]	审核描述
    public List<String> distributionRange;//	[Array]	分销商品范围

    public String IOSBalance ;
    public String noticeCount ;

}
