/*
 * Named group of sub-products with a fold flag and a selection flag.
 */
package com.dallalor.zenratia.entity;

import com.dallalor.zenratia.bean.StudyBean;

import java.util.ArrayList;

public class StudySubGroupProd {
    /**
     * ID
     */
    public String ID;
    /**
     * 分组名称
     */
    public String groupName;
    /**
     *  详情
     */
    public ArrayList<StudyBean> content;
    /**
     * 是否折叠
     */
    public boolean isFold;

    /**
     * Selection flag, separate from isFold.
     */
    public boolean isSelect;
}
