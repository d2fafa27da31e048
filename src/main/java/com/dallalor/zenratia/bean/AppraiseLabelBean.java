/*
 * Plain holder for one label: its id, name, type and an int number.
 */
package com.dallalor.zenratia.bean;

public class AppraiseLabelBean{

    public String labelID;
    public String labelName;
    public int labelNumber;
    public String labelType;

}
