/*
 * Query for the user's products, filtered by group, type, subject, status and name.
 */
package com.dallalor.zenratia.entity.req;

public class ReqUserProdBean {


    /**
     * groupType : 0
     * prodType : 0
     * prodSubject : 0
     * prodStatus : 1
     * prodName :
     * page : 1
     * size : 20
     */

    public int groupType = 0;
    public String prodType = "0";
    public String prodSubject = "0";
    public int prodStatus;
    public String prodName;
    /**
     * Paging defaults to the first page of 20 items.
     */
    public int page = 1;
    public int size = 20;

}
