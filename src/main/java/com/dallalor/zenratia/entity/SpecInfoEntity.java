/*
 * Spec ID, price, parent product ID and title; ProdSpecEntity nests one.
 */
package com.dallalor.zenratia.entity;

public class SpecInfoEntity {
    /**
     * 规范id
     */
    public String ID;
    /**
     * 价格
     */
    public String price;
    /**
     * 商品子id
     */
    public String prodBasicID;
    /**
     * 主题
     */
    public String title;
}
