/*
 * Plain holder of nine public strings: paper, exercise, group, user, course and product
 * identifiers, a data string and an input time.
 */
package com.dallalor.zenratia.bean;

public class Base64PaperExBean {
    public String ID;
    public String paperID;
    public String exerciseData;
    public String exerciseGroupID;
    public String exerciseID;
    public String inputTime;
    public String userID;
    public String course;
    public String prodID;
}
