/*
 * Parent study product with its sub-products arranged in groups.
 */
package com.dallalor.zenratia.entity;

import com.dallalor.zenratia.bean.StudyBean;

import java.util.ArrayList;

public class StudySubProdInfoEntity {
    /**
     * 子商品分组列表
     */
    public ArrayList<StudySubGroupProd> sonProdList;

    public StudyBean info;
}
