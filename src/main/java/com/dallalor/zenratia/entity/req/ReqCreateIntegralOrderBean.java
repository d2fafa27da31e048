/*
 * Request body for a points order, carrying the delivery address, product, spec, buyer note,
 * payment and device code.
 */
package com.dallalor.zenratia.entity.req;

import com.dallalor.zenratia.bean.LogisticAddressBean;
import com.dallalor.zenratia.util.AppUtil;

public class ReqCreateIntegralOrderBean {
    public LogisticAddressBean logistic;
    public String prodBasicID;
    public String prodSpecsID;
    public String buyerText;
    public int payment;
    public int orderDevice = 1;

    /**
     * Sets orderDevice to 2 when isFitPadUI returns true and to 1 otherwise, overriding the
     * field's initial value.
     */
    public ReqCreateIntegralOrderBean(){
        if (AppUtil.INSTANCE.isFitPadUI(null)){
            orderDevice = 2;
        }else {
            orderDevice = 1;
        }
    }
}
