/*
 * Holds one named spec group with its ordering number and a list of selectable values; SpecBean is
 * a separate, simpler ID, name and check holder.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class SpecGroupBean {

    public String specsName;
    public int specsNameOrderNum;
    public ArrayList<SpecsContentBean> specsContent;

    /**
     * check and disable keep the selection state of each value next to its data.
     */
    public static class SpecsContentBean {
        public String ID;
        public String specsName;
        public boolean check;
        public boolean disable;
    }

    public static class SpecBean {
        public String ID;
        public String name;
        public boolean check;
    }
}
