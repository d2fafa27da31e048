/*
 * Names a product and one of its specs to add to the shopping cart, plus a list of IDs.
 */
package com.dallalor.zenratia.entity.req;

import java.util.ArrayList;

public class ReqAddShopCarBean {
    /**
     * IDs : []
     * prodBasicID : 9e9d3ea7-26d1-4bc8-9413-4624626c5d9f
     * prodSpecsID : ef3366d4-75a0-4f54-9a9d-c29b4a74c8f7
     */

    public ArrayList<String> IDs;
    public String prodBasicID;
    public String prodSpecsID;

}
