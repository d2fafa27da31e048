package com.dallalor.zenratia.bean;

public class OneToOneBean {

    /**
     * beginTime 字符串	课程开始时间戳
     * endTime 字符串	课程结束时间戳
     * date 字符串	对应的日期
     * beginHour 字符串	课程开始时间
     * endHour 字符串	课程结束时间
     * useStatus 整数	是否有效，0：无效，1：有效
     * status 整数	按钮状态
     * orderID 字符串	订单号
     * prodID 字符串	产品ID
     * payTimeEndLength 整数
     * groupName 字符串	分组名
     * groupID 整数	分组号
     * price 字符串	费用
     */
    public String beginTime;
    /**
     * Times and price are Strings, while useStatus and status are ints. courseID has no entry in
     * the list above.
     */
    public String endTime;
    public String date;
    public String beginHour;
    public String endHour;
    public int useStatus;
    public int status;
    public String orderID;
    public String prodID;
    public int payTimeEndLength;
    public String groupName;
    public int groupID;
    public String price;
    public String courseID;

}
