/*
 * Holds a district's ID, district ID and name.
 */
package com.dallalor.zenratia.bean;

public class DistrictBean {

    public String ID;
    public String districtID;
    public String districtName;
}
