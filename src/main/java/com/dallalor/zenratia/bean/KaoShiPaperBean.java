/*
 * Holds one paper record. It is Serializable, and subPaperList nests records of the same type,
 * which therefore serialize with it.
 */
package com.dallalor.zenratia.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class KaoShiPaperBean implements Serializable {

    public String ID;
    public String paperID;
    public String paperKeyword;
    public String examinationID;
    public int status;
    public String title;
    public String groupID;
    public String fraction;
    public String useTime;
    public int timeLimit;
    public String startTime;
    public String endTime;
    public String showPaperTime;
    public int groupPaperNUm;
    public ArrayList<KaoShiPaperBean> subPaperList;
    public int isShowFraction;
    public int type;
    public String newUrl;
    /**
     * Local selection flag, false until set.
     */
    public boolean checked;

    public String remark;
}
