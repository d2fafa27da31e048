/*
 * One product spec with its validity window, status, prices and nested spec info.
 */
package com.dallalor.zenratia.entity;

public class ProdSpecEntity {
    /**
     * ID
     */
    public String ID;
    /**
     * 有效期开始
     */
    public String beginTime;
    /**
     * 结束时间
     */
    public String endTime;
    public String prodBasicID;
    public String prodMainDiagram;
    public String prodName;
    public String prodStatus;
    public String prodDetailID;
    /**
     * 优惠价
     */
    public String favorablePrice;
    /**
     * 金额
     */
    public String price;
    /**
     * Nested spec record with its own ID, price and title.
     */
    public SpecInfoEntity specs;
}
