/*
 * Three public string fields, orderID, ID and teamID, with no logic.
 */
package com.dallalor.zenratia.bean;

public class CreateOrderBean {
    public String    orderID;
    public String ID;
    public String teamID;
}
