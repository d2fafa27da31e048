/*
 * Holds one payment plan option. OrderProductBean.formatToConfirmOrder sets num to 3, 6 or 12 and
 * dRate from rate, so "4.5%" gives 0.045.
 */
package com.dallalor.zenratia.bean;

public class HbfqBean {
    public int pay;
    public int num;
    public String price;
    public double priceByFee;
    public double priceByInitial;

    public double dRate;
    public String rate;


    /**
     * Labels pay as hbfqBearer and rate as rateText, and leaves out priceByInitial.
     */
    @Override
    public String toString() {
        return "HbfqBean{" +
                "hbfqBearer=" + pay +
                ", num=" + num +
                ", price=" + price +
                ", priceByFee=" + priceByFee +
                ", dRate=" + dRate +
                ", rateText='" + rate + '\'' +
                '}';
    }
}
