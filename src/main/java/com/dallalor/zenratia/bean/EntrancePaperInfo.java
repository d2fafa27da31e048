/*
 * Paper id and title plus two lists: ReportBean rows and catalog entries whose totalPoint is a
 * string.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class EntrancePaperInfo{

    public String paperID;
    public String paperTitle;
    public ArrayList<ReportBean> report;
    public ArrayList<EntranceCatalogBean> catalog;

    public static class EntranceCatalogBean {
        public String id;
        public String name;
        public String totalPoint;

    }

}
