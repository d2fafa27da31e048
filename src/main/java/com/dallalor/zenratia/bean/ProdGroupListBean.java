/*
 * Holds one open group listing: IDs, customer name and avatar, expiry time and people count.
 */
package com.dallalor.zenratia.bean;

public class ProdGroupListBean {

    public String groupBuyID;
    public String groupID;
    public String customerName;
    public int ID;
    public String wxSrc;
    public String expirationTime;
    public int peopleNumber;
}
