package com.dallalor.zenratia.entity;

/**
 * 直播试看状态
 */
public class LiveTryStatusEntity {
    /**
     * 剩余时间 为０时试看结束
     */
    public long residueTime;

    /**
     * 是否已购买 0否　1是
     */
    public int isBuy;
}
