/*
 * Exercise paper data; code is an Integer that may be null, and point is an untyped Object.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class PaperExerciseBean {

    public String  mold;
    public int  area;
    public String   totalScore;
    public int classification;

    public String   id;
    public int  period;
    public String   description;
    public Integer  code;
    public String   title;
    public int   userid;

    public ArrayList<String>    question;
    public Object   point;
    public String msg;

    public PaperExerciseBean(){
        // period starts at 120 on any instance made by this constructor, until something else
        // assigns it.
        this.period = 120;
    }
}
