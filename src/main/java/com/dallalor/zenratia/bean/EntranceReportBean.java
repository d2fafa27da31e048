package com.dallalor.zenratia.bean;

import com.dallalor.zenratia.entity.ProdIntroEntity;

import java.util.ArrayList;

/**
 * Entrance report rows, plus the products pushed alongside them (shown by ProductGridAdapter).
 */
public class EntranceReportBean {

    public int rada_max;
    public ArrayList<ReportBean> report;
    public ArrayList<ProdIntroEntity> push;

}
