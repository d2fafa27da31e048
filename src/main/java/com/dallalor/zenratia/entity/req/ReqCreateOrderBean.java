/*
 * Request body for a normal order: school and group, coupon, delivery address, a list of products,
 * payment, source and device code.
 */
package com.dallalor.zenratia.entity.req;

import com.dallalor.zenratia.bean.LogisticAddressBean;
import com.dallalor.zenratia.util.AppUtil;

import java.util.ArrayList;

public class ReqCreateOrderBean {
    public String schoolID;
    public String groupID;
    public String orderCouponID;
    public String orderCouponUsingID;
    public LogisticAddressBean logistic;
    public ArrayList<ProdData> productData;
    /**
     * Numeric order source; orderSourceCode below carries the source as a string code.
     */
    public int orderSource;
    //来源code
    public String orderSourceCode;
    public int orderDevice = 1;
    public int payment;

    /**
     * Sets orderDevice to 2 when isFitPadUI returns true and to 1 otherwise.
     */
    public ReqCreateOrderBean(){
        if (AppUtil.INSTANCE.isFitPadUI(null)){
            orderDevice = 2;
        }else {
            orderDevice = 1;
        }
    }



    /**
     * One order line: product, spec, content, coupon and quantity. productNumber is an Integer, so
     * it may be null.
     */
    public static class ProdData {
        public String prodBasicID;
        public String prodSpecsID;
        public String prodContentID;
        public String prodCouponUsingID;
        public Integer productNumber;
        public String prodCouponID;
    }
}
