/*
 * Holds one order line and builds one for order confirmation from product detail and activity
 * data. formatToConfirmOrder picks the real price, computes a subtotal according to the product
 * system type, and copies IDs, names and template fields. For type 0 it also collects payment
 * plans from payAwayInfo into hbfq. Fields such as isChecked, couponBean and reduceMoney are not
 * set by it and keep their defaults.
 */
package com.dallalor.zenratia.bean;

import com.dallalor.core.util.StringUtil;
import com.dallalor.zenratia.entity.PayAwayInfoBean;
import com.dallalor.zenratia.entity.ProdActivityInfo;
import com.dallalor.zenratia.entity.ProdDetailInfo;

import java.util.ArrayList;

public class OrderProductBean {

    public String prodBasicID;
    public String prodSpecsID;
    public String prodDetailID;
    public String specsName;
    public int prodSysType;

    public String prodMainDiagram;
    public String price;
    public int isWriteNum;
    public String orderID;
    public String ID;
    public String amount;
    public String prodName;
    public CouponBean couponBean;

    public boolean isChecked;
    public boolean isProdContent;
    public CatalogContentBean prodContent;
    public int isSelectSchool;
    public ArrayList<CouponBean> couponList;
    public String prodAmount;
    public int integral;

    public String supplyAmount;

    /**
     * Stays 0 for system type 1 when supplyAmount is blank or fails to parse.
     */
    public double subtotalPrice = 0;

    public double reduceMoney;
    public int isShow;
    public int isValid;
    public String realPrice;
    /**
     * Starts at 1; formatToConfirmOrder copies the activity's value and forces 0 for system type
     * 1.
     */
    public int isUsedCoupons = 1;

    public ArrayList<HbfqBean> hbfq;
    public int payAway;
    public PayAwayInfoBean payAwayInfo;
    /**
     * formatToConfirmOrder overwrites this default with the detail's value.
     */
    public int postageTemplateID = 1;
    public int templateID;
    public int templatePay;
    /**
     * Label flags that ProductLabelContainer shows on an order line.
     */
    public int hasGift;
    public String prodType;
    public int isHbfq;
    public int isFaceProd;
    public int isOneToOne;

    /**
     * Builds a new line from detailInfo, which must not be null. activityInfo may be null, and
     * then the list price is also the real price.
     */
    public static OrderProductBean formatToConfirmOrder(ProdDetailInfo detailInfo, ProdActivityInfo activityInfo){
        OrderProductBean bean = new OrderProductBean();
        bean.prodSysType = detailInfo.prodSysType;
        bean.prodMainDiagram = detailInfo.prodMainDiagram;
        bean.price = detailInfo.price;
        if (activityInfo == null) {
            bean.realPrice = detailInfo.price;
        } else {
            // Example: a price of "100" and a favorablePrice of "80" give price "100" and
            // realPrice "80".
            bean.realPrice = activityInfo.favorablePrice;
            bean.isUsedCoupons = activityInfo.isUsedCoupons;
        }
        // Type 1 takes its subtotal from supplyAmount and carries integral. It turns coupons off
        // even when the activity allowed them, because this step runs after the activity branch.
        if (detailInfo.prodSysType == 1) {
            bean.supplyAmount = detailInfo.supplyAmount;
            bean.integral = detailInfo.integral;
            bean.isUsedCoupons = 0;
            // A blank or unparseable supplyAmount leaves subtotalPrice at 0 instead of failing.
            if (!StringUtil.isEmpty(bean.supplyAmount)) {
                try {
                    bean.subtotalPrice = Double.parseDouble(bean.supplyAmount);
                } catch (Exception e) {

                }
            }
        } else {
            // realPrice must be a numeric string here. This parse is not guarded, so a null or
            // non-numeric value throws out of the method.
            bean.subtotalPrice = Double.parseDouble(bean.realPrice);
        }

        bean.prodBasicID = detailInfo.ID;
        bean.prodName = detailInfo.prodName;

        bean.specsName = detailInfo.prodSpecsName;
        bean.prodSpecsID = detailInfo.prodSpecsDetailID;

        bean.postageTemplateID = detailInfo.postageTemplateID;
        bean.templateID = detailInfo.templateID;
        bean.templatePay = detailInfo.templatePay;

        // Only system type 0 gets school selection, write-num and plan options; other types keep
        // hbfq null and payAway 0.
        if (detailInfo.prodSysType == 0) {
            bean.isSelectSchool = detailInfo.isSelectSchool;
            bean.isWriteNum = detailInfo.isWriteNum;
            if(detailInfo.payAwayInfo != null) {
                // Fixed order: threePay, sixPay, then yearPay, each tagged with its period count
                // and its rate ("4.5%") as a fraction, as the order screens do; absent ones are
                // skipped. payAway becomes 1 only when these options are added.
                bean.hbfq = new ArrayList<>();
                HbfqBean[] plans = {detailInfo.payAwayInfo.threePay, detailInfo.payAwayInfo.sixPay, detailInfo.payAwayInfo.yearPay};
                int[] nums = {3, 6, 12};
                for (int i = 0; i < plans.length; i++) {
                    if (plans[i] == null) continue;
                    // The plans are the objects that payAwayInfo holds, so num and dRate are
                    // written into the detail's own beans, which this line then shares.
                    plans[i].num = nums[i];
                    // Each plan present needs a non-null rate. For example, "6%" becomes "6" and
                    // then 0.06.
                    plans[i].dRate = Double.parseDouble(plans[i].rate.replace("%", "")) * 0.01;
                    bean.hbfq.add(plans[i]);
                }
                if (!bean.hbfq.isEmpty()) {
                    bean.payAway = 1;
                }
            }
        }
        return bean;
    }

}
