/*
 * Paper entry with int counts; isValid is an Integer and may be null.
 */
package com.dallalor.zenratia.bean;

public class PaperBean {
    public String collectID;
    public String  paperID;
    public String  paperName;
    public String  paperType;

    public int mistakeCount;
    public int count;
    public int masteredCount;
    public Integer isValid;

    public int isBuy;
}
