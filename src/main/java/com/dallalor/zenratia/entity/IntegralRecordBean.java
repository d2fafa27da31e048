/*
 * Holds one points-ledger entry: its time, points moved, whether gained, used or expired, a
 * description and the resulting balance.
 */
package com.dallalor.zenratia.entity;

/**
 * 积分记录
 */

public class IntegralRecordBean {
    /**
     * 操作时间
     */
    public String createdAt;
    /**
     * 操作积分
     */
    public int operateNum;
    /**
     * 1获取积分，2使用积分，3过期积分
     */
    public int operateType;
    /**
     * 积分余额
     */
    public int newIntegralNum;
    /**
     * 操作描述
     */
    public String operateTitle;
    /**
     * Counterpart of newIntegralNum, the balance field.
     */
    public int oldIntegralNum;
}
