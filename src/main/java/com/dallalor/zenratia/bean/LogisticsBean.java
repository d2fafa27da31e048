/*
 * Plain holder for one tracking record's AcceptStation and AcceptTime strings.
 */
package com.dallalor.zenratia.bean;

/**
 * 物流轨迹的一条记录
 */
public class LogisticsBean {
    public String AcceptStation;
    public String AcceptTime;
}
