package com.dallalor.zenratia.entity;

/**
 * Integral product entry. Flags are int codes listed on each field. price, supplyAmount and
 * salesVolume are held as strings, not numbers.
 */
public class IntegralProdEntity {

    /**
     * 限购库存 0否 1是
     */
    public int isLimitInventory;

    /**
     * 是否积分商品活动中 0没 1有
     */
    public int prodStatus;
    /**
     * 已兑总积分
     */
    public int prodTotalIntegral;
    /**
     * 商品名称
     */
    public String prodName;
    /**
     * 商品主图
     */
    public String prodMainDiagram;
    /**
     * 库存量
     */
    public int inventory;
    /**
     * 已兑总数
     */
    public int prodTotalSales;
    /**
     * 兑换积分
     */
    public int integral;
    /**
     * 0停用｜1启用｜2过期
     */
    public int status;
    /**
     * 限购数量
     */
    public int limitBuyNum;
    public String ID;
    public String prodSpecsID;

    /**
     * 货币
     */
    public String price;
    /**
     * 1积分
     */
    public int specType;
    public String supplyAmount;
    public String salesVolume;
    /**
     * 摊销状态 0-未展开  1-展开隐藏中   2-展开显示中
     */
    public int financialAmortization;
}
