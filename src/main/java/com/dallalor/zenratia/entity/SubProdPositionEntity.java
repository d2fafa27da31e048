/*
 * Locates a sub-product: product ID, detail ID and the group it sits in.
 */
package com.dallalor.zenratia.entity;

public class SubProdPositionEntity {
    /**
     *  商品id
     */
    public String prodBasicID;
    /**
     *  详情ID
     */
    public String prodSpecsDetailID;

    /**
     * 组ID
     */
    public String groupID;
}
