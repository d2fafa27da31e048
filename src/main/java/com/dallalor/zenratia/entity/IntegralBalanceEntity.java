package com.dallalor.zenratia.entity;

public class IntegralBalanceEntity {

    public String customerID;
    /**
     *  可用积分
     */
    public int integralNum;
    /**
     *  已用积分
     */
    public int useIntegralNum;
    /**
     *  总积分 累计获取的
     */
    public int sumIntegralNum;
    /**
     *  冻结的积分 审核中积分
     */
    public int freezeIntegralNum;
    /**
     *  冻结积分状态 1:正常 -1:异常 并是也清空时间
     */
    public int freezeIntegralStatus;
    /**
     * 清空冻结积分时间
     */
    public String clearAt = "";
    /**
     * 邀请码 用于推荐
     */
    public String invitationCode;


}
