/*
 * Sets the delivery address for the given products in one order.
 */
package com.dallalor.zenratia.entity.req;

import com.dallalor.zenratia.bean.LogisticAddressBean;

import java.util.ArrayList;

public class ReqOrderLogisticBean {
    public  String orderID;
    public ArrayList<String> prodBasicIDs;
    public LogisticAddressBean logistic;

}
