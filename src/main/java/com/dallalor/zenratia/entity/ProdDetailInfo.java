package com.dallalor.zenratia.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Product detail info. isShowRefund and allowedComment default to 1, so a missing value shows
 * refund and allows comments, while other int flags default to 0. prodStatus is a string where "0"
 * means enabled, the reverse of IntegralProdEntity.status.
 */
public class ProdDetailInfo {
    public String ID;
    public String prodName;
    /**
     * 商品封面图片
     */
    public String prodMainDiagram;

    /**
     * 副标题
     */
    public String prodIntroduce;

    /**
     * Kept as a string, like price and salesVolume.
     */
    public String supplyAmount;
    /**
     * 销售量
     */
    public String salesVolume;
    /**
     * 库存量
     */
    public int inventory;
    /**
     * 商品售价
     */
    public String price;
    /**
     * 规格ID
     */
    public String prodSpecsID;

    /**
     * 规格名称
     */
    public String prodSpecsName;

    public String prodSpecsDetailID;

    /**
     * Company reference as a string.
     */
    public String companyID;
    /**
     * 0.默认  1,及时发货  2,24小时发货   3 48小时发货
     */
    public int postageTemplateID;
    /**
     * 0不上架，1上架
     */
    public int isSell;

    /**
     * Int flag with no value list given here. It defaults to 0.
     */
    public int isShow;
    /**
     * 商品类型　1线下课，2直播课
     */
    public int prodSysType;

    /**
     *  0启用，1停用，2过期
     */
    public String prodStatus;
    /**
     * 当前产品所属模板
     */
    public int templateID;

    /**
     * 内容数
     */
    public ArrayList<ProdContentServiceBean> contentStatistic;

    /**
     * 分类ID
     */
    public int prodCategoryID;

    /**
     * 分类内容
     */
    public ArrayList<String> prodCategoryContent;

    /**
     * Validity kept as a string. validityText below carries the display wording.
     */
    public String prodValid;

    /**
     * 积分
     */
    public int integral;
    /**
     * 后端返回文字,有效期　一年/二年
     */
    public String validityText;

    /**
     * 模板分期支付
     */
    public int templatePay;

    /**
     * 是否显示退款1:是，0:否
     */
    public int isShowRefund = 1;

    /**
     * Uses the nested type from ProdDetailEntity. This is null unless set.
     */
    public List<ProdDetailEntity.ProdSecondDiagramBean> prodSecondDiagram;

    /**
     * 自选班： 1有  2没
     */
    public int isSelectSchool;

    /**
     * 分期信息
     */
    public PayAwayInfoBean payAwayInfo;

    /**
     * 1单独  2关联
     */
    public int isOneToOne;

    public ArrayList<ProdIntroEntity> recProducts;

    /**
     * 0没,１有
     */
    public int isTestSee;

    /**
     * Defaults to 0 when absent.
     */
    public int problemStatus;

    /**
     * Primitive boolean, so it reads false when absent.
     */
    public boolean isFree;

    /**
     * 可评论　０否　１是
     */
    public int allowedComment = 1;

    /**
     * 可录播　０否　１是
     */
    public int allowedCatalogue;

    /**
     * 是否需要填写信息 0否 1是
     */
    public int isWriteNum;

    /**
     * 是否有有效订单
     * 0无,1支付未完成,2交易中,3已完成
     */
    public int isBuy;

    /**
     * 是否有库存限制  0无限制，1有限制
     */
    public int isLimitInventory;

    /**
     * 单次购物限制数量
     */
    public int limitBuyNum;

}
