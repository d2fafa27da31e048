/*
 * Product detail page payload: core info, spec groups and spec data, content catalog, head
 * teachers, activity icons and live status.
 */
package com.dallalor.zenratia.entity;

import com.dallalor.zenratia.bean.CatalogTypeBean;
import com.dallalor.zenratia.bean.SpecGroupBean;
import com.dallalor.zenratia.bean.SpecInfoBean;
import com.dallalor.zenratia.bean.TeacherBean;

import java.util.ArrayList;

public class ProdDetailEntity {
    /**
     * Main product record; its fields carry price, stock, purchase state and flags.
     */
    public ProdDetailInfo info;
    public ArrayList<SpecGroupBean> specsList;
    /**
     * 规格信息
     */
    public ArrayList<SpecInfoBean> specsInfo;

    /**
     * 内容列表
     */
    public ArrayList<CatalogTypeBean> contentList;

    /**
     * 班主任
     */
    public ArrayList<TeacherBean> teacherList;

    /**
     * Icon data whose constructor already creates daily.
     */
    public ProdActivityIconInfo activity;

    /**
     * 直播状态  1=暂未开始，2=直播中，3=已结束
     */
    public int livingStatus;

    /**
     * Secondary media entry with a link and an int type; ProdDetailInfo holds a list of these.
     */
    public static class ProdSecondDiagramBean {
        public String link;
        public int type;
    }

}
