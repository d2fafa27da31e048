package com.dallalor.zenratia.bean;

public class ProductIntroBean {

    public int ID;

    //产品ID，
    public String prodID;
    //产品分类名字，包括：课程，套餐，班课-二级手机，班课-面授，在线作业-图书，在线作业-电子图书，在线作业-视频讲解，在线作业-教程
    public String catName;
    //产品别名
    public String prodShortName;
    //产品名称
    public String prodName;
    //成交价
    public String realPrice;
    public int realPriceSort;
    //课程原件
    public String price;

    public String initCount;

    //产品图片
    public String logo;
    //产品类型（普通产品product  电子图书book  图书doc 视频讲解video 教程 course）
    public String prodType;
    //产品属性（1-直播|2-手机）
    public int prodAttr;
    //产品状态（initi-待设置|sale-销售中 offline-下架）
    public String status;
    //产品归的标签名字，有多个的话用破折号隔开
    public String area;
    public int areaSort;
    public String course;
    public String avgRating;
    // 预售开始时间
    public String preSaleBeginTime;

    // 预售结束时间
    public String preSaleEndTime;

    public String collectID;
    //是否赠送转账
    public int hasGift;
    public int isExclusiveProd; // ** 是否独家产品（0 否 1 是）
    /**
     * Two values here, whereas ProductDetailBean also uses 2 for a pending check.
     */
    public int isFaceProd; // ** 是否面授产品（0 否 1 是）
    public int isFree; // 是否免费产品（0 否 1 是）
    public int isWebREC; // 是否首页推荐（zenratia） 0否 1是
    public int isHomeREC;
    /**
     * A default of 0 falls outside 1 to 100, so it marks no recommendation slot.
     */
    public int homeRECIndex; // 首页推荐顺序 从1到100
    public int isProdCenterREC; // 是否课程中心推荐（zenratia） 0否 1是
    public int prodCenterRECIndex; // 课程中心推荐顺序 从1到100
    // 是永久有效，1，0 永久标记 年 月 天
    public String validType; //
    // 成交数量
    public int saleCount;

    // 看过
    public int learnPeopleCount;
    // 课程
    public int prodCourseNum;
    // 试卷？材料
    public int prodExerciseNum;
    // 图书
    public int prodBookNum;
    // 直播
    public int prodLiveNum;

    public String validEndTime;

    /**
     * Default 0 reads as expired if the response leaves this out.
     */
    public int isValid; // 1有效期内 0过期 2永久有效

    public int isGroupbuyProd; // ** 是否拼团 1 是 0 否
    public ActivityIconInfo activity;
    public String outLink; //: 外链跳转地址
    public int hasPreview; // 是否需要预览
    public int isOneToOne; //是否一对一（0 否 1 是）
    public int isLiving; //是否正在直播（0 否 1 是）
    public int isFlashsaleProd;
    public String prodFlag;

    public int isBuy;

    public int isHbfq;
	
	
    /**
     * Selection state, false until set.
     */
    public boolean checked;

}
