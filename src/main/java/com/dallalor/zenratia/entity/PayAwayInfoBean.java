/*
 * Installment options for a product: three-, six- and twelve-month plans, each an HbfqBean.
 */
package com.dallalor.zenratia.entity;

import com.dallalor.zenratia.bean.HbfqBean;

public class PayAwayInfoBean {

    /**
     * 三个月分期
     */
    public HbfqBean threePay;
    /**
     * 六个月分期
     */
    public HbfqBean sixPay;
    /**
     * 12个月分期
     */
    public HbfqBean yearPay;
}
