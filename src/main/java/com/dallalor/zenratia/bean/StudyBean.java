/*
 * One entry in a multi-type list: getItemType from MultiItemEntity decides which of three view
 * types the adapter uses. An invalid entry (isValid == 2) wins over everything else; a package
 * (prodIsPackage == 1) becomes VIEW_TYPE_PACK when isFold is set or subGroup is empty; every other
 * entry is VIEW_TYPE_NORMAL. isFold and isChecked are local UI state kept beside the data fields.
 */
package com.dallalor.zenratia.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.dallalor.core.util.ListUtil;
import com.dallalor.zenratia.entity.StudySubGroupProd;
import com.dallalor.zenratia.entity.SubProdPositionEntity;

import java.util.ArrayList;

public class StudyBean implements MultiItemEntity {
    /**
     * The three values getItemType can return.
     */
    public static final int VIEW_TYPE_NORMAL = 0;
    public static final int VIEW_TYPE_INVALID = 1;
    public static final int VIEW_TYPE_PACK = 2;

    public String ID;
    public String validEndTime;
    public String prodDetailID;
    public String prodName;
    public String examID;
    public int prodIsPermanent;
    public int isValid;
    public String prodLogo;
    public String prodID;
    public int prodIsPackage;
    public String prodSellStatus;
    public ArrayList<String> tags;
    public StudyItemBean lastStudyRecord;
    public SubProdPositionEntity lastStudy;

    // Product fields that ProductDetailBean.fromStudyFormat copies (types as in ProductDetailBean)
    public String prodType;
    public String prodStatus;
    public String logo;
    public Integer prodAttr;
    public String intro;
    public int isOneToOne;
    public int isLiving;
    public String prodFlag;
    public String orderID;
    public String validType;
    public Integer validDays;
    public String validBeginTime;
    public String liveID;
    public String liveBackground;
    public String liveUrl;
    public String playUrl;
    public String outLink;

    /**
     * When empty, a package shows as VIEW_TYPE_PACK whatever isFold holds.
     */
    public ArrayList<StudySubGroupProd> subGroup;
    /**
     * For a package with a non-empty subGroup, flipping this switches getItemType between
     * VIEW_TYPE_NORMAL and VIEW_TYPE_PACK.
     */
    public boolean isFold;
    /**
     * Checked in the study management list (mark as read).
     */
    public boolean isChecked;

    @Override
    public int getItemType() {
        // Checked first, so isValid 2 with prodIsPackage 1 and isFold true still gives
        // VIEW_TYPE_INVALID.
        if (isValid == 2) return VIEW_TYPE_INVALID;
        // packages show as a single folded row when folded or without sub products
        if (prodIsPackage == 1 && (isFold || ListUtil.isEmpty(subGroup))) {
            return VIEW_TYPE_PACK;
        }
        return VIEW_TYPE_NORMAL;
    }
}
