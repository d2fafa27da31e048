/*
 * Paper with its question list and a point map of string pairs. Here id is a String and code is a
 * nullable Integer.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class PaperPaperBean {

    public String id;
    public String title;
    public String description;
    public String msg;
    public HashMap<String,String> point;
    public int classification;
    public int area;
    /**
     * Starts at 120 whenever nothing is assigned over it.
     */
    public int period = 120;
    public String mold;
    public int userid;
    public Integer code;
    public ArrayList<PaperExamQuestionBean> question;
    public String totalScore;

}
