package com.dallalor.zenratia.entity;

/**
 * introduce starts empty, not null, unlike name and icon.
 */
public class ProdContentServiceBean {
    /**
     * 名称
     */
    public String name;
    /**
     * 数量
     */
    public String introduce = "";

    /**
     * logo
     */
    public String icon;
}
