/*
 * Shipment details of an order: carrier name, tracking code, receiver name, phone and address, and
 * the list of tracking steps.
 */
package com.dallalor.zenratia.entity;

import com.dallalor.zenratia.bean.LogisticsBean;

import java.util.ArrayList;

public class OrderLogisticsBean {
    public String logisticCompanyName;
    public String logisticCode;
    public int ID;
    public String receiveName;
    public String receiveTelephone;
    public String receiveFullAddress;
    public ArrayList<LogisticsBean> logisticTracking;
}
