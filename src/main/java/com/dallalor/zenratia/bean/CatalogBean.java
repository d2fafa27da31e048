/*
 * One catalog entry whose public fields cover groups, videos, live sessions, documents, papers,
 * products and teachers, and which can be passed between Android components as a Parcelable. A
 * Parcel is read back by position, so writeToParcel and the Parcel constructor must handle the
 * same fields in the same order. CREATOR is the hook the platform uses to rebuild an instance.
 * Some fields are left out of the Parcel and come back at their defaults.
 */
package com.dallalor.zenratia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CatalogBean implements Parcelable {

    /**
     * Starts true on every new instance; it is not parceled, so a copy rebuilt from a Parcel is
     * also true here, whatever the sender held.
     */
    public boolean isFold = true;

    /**
     * 检查用户是否能观看
     */
    public int allowExp;
    /**
     * Not written to the Parcel, so a rebuilt copy holds 0 here.
     */
    public int allowExpSecond;

    public String groupID;
    public String groupName;
    public String studyStatus;//已学状态，1已学0未学
    public int isAppraise;//是否能评价1能0不能
    public int isCollection;//   是否能收藏1能0不能
    public String type;

    public String prodContentID;
    public String videoID;
    public String videoIDV2;
    public String liveID;
    public String videoThumbnail;
    public String videoName;
    public String videoLength;
    public int videoNumber;
    public String videoSize;
    public String prodVideoPrice;

    public String teacherID;
    public String teacherName;

    public String paperID;
    public String paperType;
    public String paperName;
    public int paperNumber;
    public String prodPaperPrice;

    public String prodName;

    public String prodID;
    public String prodType;
    public int productNumber;

    public String realPrice;

    public String beginTime;
    public String endTime;

    public String docID;
    public String docAlias;
    public int downloadAccess;
    public int docNumber;
    public String prodDocPrice;
    public String docType;

    public String channelID;
    public String liveViewings;
    public String liveVideoID;
    public String liveBackground;
    public String liveRangeTime;
    public String playUrl;
    public int isLive;
    public String livingStatus;

    public String prodStatus;
    public String logo;
    public String  isBuy;
    public String   orderID;
    /**
     * work, subCatalogList and hasGift are not parceled and are null after a Parcel round trip;
     * hasGift is an Integer, so it can also be null before that, unlike the int flags.
     */
    public CatlogWorkInfo   work;
    public ArrayList<CatalogGroupBean>  subCatalogList;
    public Integer  hasGift;

    /**
     * Small nested holder of two strings with its own toString; no other member of this class
     * refers to it.
     */
    public static class ExpAttrBean{

        public String   ID;
        public String   type;

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ExpAttrBean{");
            sb.append("ID='").append(ID).append('\'');
            sb.append(", type='").append(type).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Fixed Chinese labels for the video, product, document, paper and teacher kinds; this class
     * never compares type against them.
     */
    public static final String   type_video = "视频";
    public static final String type_prod = "产品";
    public static final String type_doc = "资料";
    public static final String   type_paper = "试卷";
    public static final String   type_teacher = "教师";

    /**
     * Reads values in exactly the order writeToParcel writes them, ints with readInt and strings
     * with readString; adding, removing or reordering a field on only one side shifts every later
     * value into the wrong field. Field initializers run before this body, so isFold is still true
     * afterwards.
     */
    protected CatalogBean(Parcel in) {
        allowExp = in.readInt();
        groupID = in.readString();
        groupName = in.readString();
        studyStatus = in.readString();
        isAppraise = in.readInt();
        isCollection = in.readInt();
        type = in.readString();
        prodContentID = in.readString();
        videoID = in.readString();
        videoIDV2 = in.readString();
        liveID = in.readString();
        videoThumbnail = in.readString();
        videoName = in.readString();
        videoLength = in.readString();
        videoNumber = in.readInt();
        videoSize = in.readString();
        prodVideoPrice = in.readString();
        teacherID = in.readString();
        teacherName = in.readString();
        isLive = in.readInt();
        beginTime = in.readString();
        endTime = in.readString();
        livingStatus = in.readString();
        channelID = in.readString();
        liveViewings = in.readString();
        liveVideoID = in.readString();
        liveBackground = in.readString();
        liveRangeTime = in.readString();
        playUrl = in.readString();
        docID = in.readString();
        docAlias = in.readString();
        downloadAccess = in.readInt();
        docNumber = in.readInt();
        prodDocPrice = in.readString();
        docType = in.readString();
        prodID = in.readString();
        prodName = in.readString();
        productNumber = in.readInt();
        realPrice = in.readString();
        prodType = in.readString();
        paperID = in.readString();
        paperType = in.readString();
        paperName = in.readString();
        paperNumber = in.readInt();
        prodPaperPrice = in.readString();
        orderID = in.readString();
        logo = in.readString();
        isBuy = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(allowExp);
        dest.writeString(groupID);
        dest.writeString(groupName);
        dest.writeString(studyStatus);
        dest.writeInt(isAppraise);
        dest.writeInt(isCollection);
        dest.writeString(type);
        dest.writeString(prodContentID);
        dest.writeString(videoID);
        dest.writeString(videoIDV2);
        dest.writeString(liveID);
        dest.writeString(videoThumbnail);
        dest.writeString(videoName);
        dest.writeString(videoLength);
        dest.writeInt(videoNumber);
        dest.writeString(videoSize);
        dest.writeString(prodVideoPrice);
        dest.writeString(teacherID);
        dest.writeString(teacherName);
        dest.writeInt(isLive);
        dest.writeString(beginTime);
        dest.writeString(endTime);
        dest.writeString(livingStatus);
        dest.writeString(channelID);
        dest.writeString(liveViewings);
        dest.writeString(liveVideoID);
        dest.writeString(liveBackground);
        dest.writeString(liveRangeTime);
        dest.writeString(playUrl);
        dest.writeString(docID);
        dest.writeString(docAlias);
        dest.writeInt(downloadAccess);
        dest.writeInt(docNumber);
        dest.writeString(prodDocPrice);
        dest.writeString(docType);
        dest.writeString(prodID);
        dest.writeString(prodName);
        dest.writeInt(productNumber);
        dest.writeString(realPrice);
        dest.writeString(prodType);
        dest.writeString(paperID);
        dest.writeString(paperType);
        dest.writeString(paperName);
        dest.writeInt(paperNumber);
        dest.writeString(prodPaperPrice);
        dest.writeString(orderID);
        dest.writeString(logo);
        dest.writeString(isBuy);
    }

    /**
     * Returns 0 because no field is a file descriptor, which is the only content this bitmask
     * flags.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Android runtime looks up this static field by the name CREATOR to rebuild instances, so
     * renaming it or making it non-static breaks unparceling.
     */
    public static final Creator<CatalogBean> CREATOR = new Creator<CatalogBean>() {
        @Override
        public CatalogBean createFromParcel(Parcel in) {
            return new CatalogBean(in);
        }

        @Override
        public CatalogBean[] newArray(int size) {
            return new CatalogBean[size];
        }
    };

    /**
     * Public no-arg constructor for building an instance field by field; every field keeps its
     * declared default.
     */
    public CatalogBean() {

    }
}
