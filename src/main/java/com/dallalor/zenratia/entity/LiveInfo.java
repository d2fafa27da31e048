/*
 * Minimal live-session record: ID, name, usage window and a status code in which 10 marks playback
 * rather than a live phase.
 */
package com.dallalor.zenratia.entity;

public class LiveInfo {
    /**
     * ID
     */
    public String ID;
    /**
     * 直播名称
     */
    public String name;
    /**
     * 使用开始
     */
    public String useBeginTime;
    /**
     * 使用结束
     */
    public String useEndTime;
    /**
     * 直播状态 string(特殊枚举用于回放10）
     * 1=暂未开始，2=直播中，3=已结束，10=回放
     */
    public int livingStatus;
}
