/*
 * One product of a teacher, with price, purchase, product-type and live flags, a last-studied item
 * and video IDs. toString prints every field, strings quoted and ints bare, and ends with
 * lastStudyItem.
 */
package com.dallalor.zenratia.bean;

public class TeacherProdBean {

    public int allowExp;
    public String prodName;
    public int learnPeopleCount;
    public String price;
    public String realPrice;
    public int hasGift;

    public int isBindQQ;
    public String logo;
    public String prodID;
    public int isHbfq;
    public String hbfqNumsInSeller;
    public int prodAttr;
    public String prodFlag;
    public String prodType;
    public String outLink;
    public int isOneToOne;
    public int isFaceProd;

    public int isBuy;
    public LastStudyItemBean lastStudyItem;
    public String videoID;
    public String videoIDV2;
    public String videoName;

    /**
     * Fields print in a different order from their declarations. lastStudyItem prints through the
     * default Object toString, because LastStudyItemBean does not override it, so it shows a class
     * name and hash rather than its fields, or null when unset.
     */
    @Override
    public String toString() {
        return "TeacherProdBean{" +
                "prodID='" + prodID + '\'' +
                ", prodName='" + prodName + '\'' +
                ", learnPeopleCount=" + learnPeopleCount +
                ", allowExp=" + allowExp +
                ", price='" + price + '\'' +
                ", realPrice='" + realPrice + '\'' +
                ", isBindQQ=" + isBindQQ +
                ", logo='" + logo + '\'' +
                ", hasGift=" + hasGift +
                ", videoID='" + videoID + '\'' +
                ", videoIDV2='" + videoIDV2 + '\'' +
                ", videoName='" + videoName + '\'' +
                ", isHbfq=" + isHbfq +
                ", hbfqNumsInSeller='" + hbfqNumsInSeller + '\'' +
                ", prodAttr=" + prodAttr +
                ", prodFlag='" + prodFlag + '\'' +
                ", prodType='" + prodType + '\'' +
                ", outLink='" + outLink + '\'' +
                ", isOneToOne=" + isOneToOne +
                ", isFaceProd=" + isFaceProd +
                ", isBuy=" + isBuy +
                ", lastStudyItem=" + lastStudyItem +
                '}';
    }

    /**
     * The last content studied in the product: anchor, status, content ID, name and type, its
     * group, and input and modify times, all as strings.
     */
    public static class LastStudyItemBean {
        public String studyAnchor;
        public String studyStatus;
        public String prodContentID;
        public String groupID;
        public String prodContentName;
        public String prodContentType;
        public String inputTime;
        public String groupName;
        public String modifyTime;
    }

}
