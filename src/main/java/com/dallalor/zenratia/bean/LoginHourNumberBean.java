/*
 * One pair of a login hour string and a float number.
 */
package com.dallalor.zenratia.bean;

public class LoginHourNumberBean {

    public String loginHour;
    public float number;

}
