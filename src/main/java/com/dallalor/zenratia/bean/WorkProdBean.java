/*
 * Holds a product's ID and name, both as strings.
 */
package com.dallalor.zenratia.bean;

public class WorkProdBean {

    public String prodID;
    public String prodName;
}
