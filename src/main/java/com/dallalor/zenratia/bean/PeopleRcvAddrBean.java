/*
 * Holds a receiver address: province, city and district names and IDs, street, name and phone.
 */
package com.dallalor.zenratia.bean;

public class PeopleRcvAddrBean {

    public String provinceID;
    public String province;
    public String cityID;
    public String city;
    public String districtID;
    public String district;
    public String address;
    public String name;
    public String phone;
}
