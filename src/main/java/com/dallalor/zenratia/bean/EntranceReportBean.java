package com.dallalor.zenratia.bean;

import java.util.ArrayList;

/**
 * Entrance report rows, plus the products pushed alongside them.
 */
public class EntranceReportBean {

    public int rada_max;
    public ArrayList<ReportBean> report;
    public ArrayList<ProductIntroBean> push;

}
