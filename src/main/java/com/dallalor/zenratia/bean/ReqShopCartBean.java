/*
 * Shopping cart request that carries both cart item IDs and product IDs.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class ReqShopCartBean extends ReqBaseBean {

    public ArrayList<String> IDs;

    public ArrayList<String> prodIDs;

}
