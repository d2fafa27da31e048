/*
 * Flat paper record with an int id, title, int metadata codes, a response code and message, and an
 * untyped point.
 */
package com.dallalor.zenratia.bean;

public class PaperOtherBean {
    public int code;
    public int id;
    public String title;
    public String description;
    public int classification;
    public int area;
    public int period;
    public String mold;
    public String msg;
    public Object point;
    public int userid;

}
