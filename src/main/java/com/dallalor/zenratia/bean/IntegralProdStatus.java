/*
 * Holds stock and buy limits and payment status for a product, plus an unpaid order ID and a spec
 * ID.
 */
package com.dallalor.zenratia.bean;

public class IntegralProdStatus {
    public String unpaidOrderID;
    public int isLimitInventory;
    public int inventory;
    public int limitBuyNum;

    public int payStatus;
    public int payExceedStatus;
    public int payCount;
    public String specID;
}
