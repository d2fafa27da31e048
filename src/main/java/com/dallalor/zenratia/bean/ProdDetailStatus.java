/*
 * Holds a product's status for the user: order ID, collection, purchase and cart status, refund
 * visibility, group members and spec ID.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class ProdDetailStatus {
    /**
     * Static and not final, so it is one value shared by the whole class rather than per instance.
     */
    public static int BUY_YES = 4;

    public String orderID;

    public int collectionStatus;
    public int prodBuyStatus;
    public int shoppingCartStatus;

    public boolean isShowRefund;


    public ArrayList<GroupMemberBean> groupMemberList;
    public String specID;

}
