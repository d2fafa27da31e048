/*
 * Holds a receiving address: province, city and district IDs, street, name, phone and full
 * address.
 */
package com.dallalor.zenratia.bean;

public class LogisticAddressBean {
    public String receiveProvinceID;
    public String receiveCityID;
    public String receiveDistrictID;
    public String receiveAddress;
    public String receiveName;
    public String receiveTelephone;
    public String receiveFullAddress;
}
