/*
 * Tree node that has both id and ID fields; subproject holds child nodes of the same type, and
 * isSelected starts false.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class DataBean {
    public String schoolName;
    public String districtName;
    public String id;
    public String type;
    public String name;
    public ArrayList<DataBean> subproject;
    public String ID;
    public boolean isSelected;
}
