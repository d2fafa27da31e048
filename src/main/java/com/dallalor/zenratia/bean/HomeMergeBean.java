/*
 * Home page data gathered into one object: banners, teachers, two product lists, group buys and
 * exam information.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class HomeMergeBean {

    public FlashsalesBean    flashsales;
    public String   examineDay;
    public ArrayList<BannerBean> banners;
    public ArrayList<TeacherBean> teachers;
    public ArrayList<ProductIntroBean> products;
    public ArrayList<ProductIntroBean> freeProdcuts;
    public ArrayList<GroupBuyDataBean> groupbuys;

    public String   examineContent;
    /**
     * Wildcard element type, so items can be read but not added.
     */
    public ArrayList<?> bulletions;
    public String   examineTime;

    /**
     * Empty nested class; flashsales carries no fields.
     */
    public static class FlashsalesBean {

    }

}
