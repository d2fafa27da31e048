/*
 * One filter group, with a label, a value naming the filtered field, and the group's options in
 * data.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class ProductFilterBean {
    /**
     * Constants for the value field, each equal to the name of the field it filters on.
     */
    public static final String VALUE_course = "course";
    public static final String VALUE_area = "area";
    public static final String VALUE_catName = "catName";
    public static final String VALUE_prodType = "prodType"; // 大类型

    public String label;
    public String value;
    public ArrayList<DataBean> data;

    /**
     * data is printed through the list's own toString, so each DataBean shows in its own form, and
     * a null list prints as null.
     */
    @Override
    public String toString() {
        return "ProductFilterBean{" +
                "label='" + label + '\'' +
                ", value='" + value + '\'' +
                ", data=" + data +
                '}';
    }
}
