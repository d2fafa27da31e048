/*
 * Requests a free order for one product spec.
 */
package com.dallalor.zenratia.entity.req;

import com.dallalor.zenratia.util.AppUtil;

public class ReqFreeOrderBean {
    public String prodBasicID;
    public String prodSpecsID;
    public String orderDevice = "1";

    /**
     * orderDevice is a string here: "2" when isFitPadUI returns true, "1" otherwise.
     */
    public ReqFreeOrderBean() {
        if (AppUtil.INSTANCE.isFitPadUI(null)){
            orderDevice = "2";
        }else {
            orderDevice = "1";
        }
    }
}
