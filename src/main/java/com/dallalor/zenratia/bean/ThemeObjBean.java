/*
 * Groups theme items into five lists and one background item, all of type ThemeInfoBean.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class ThemeObjBean {

    public ArrayList<ThemeInfoBean> nav;
    public ArrayList<ThemeInfoBean> ad;
    public ArrayList<ThemeInfoBean> banner;
    public ArrayList<ThemeInfoBean> acrCo;
    public ArrayList<ThemeInfoBean> jgq;
    public ThemeInfoBean background;
}
