/*
 * Two strings for the selected and unselected states, held by ThemeInfoBean.color.
 */
package com.dallalor.zenratia.bean;

public class ThemeStateBean {

    public String select;
    public String noselect;
}
