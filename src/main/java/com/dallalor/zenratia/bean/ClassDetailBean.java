/*
 * Class details with two teacher lists that share ClassTeacherBean; actualNumber and examYear are
 * strings, not numbers.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class ClassDetailBean {

    public String   classID;
    public String   className;
    public String   actualNumber;
    public String   inputTime;
    public String   districtName;
    public String   examYear;

    public ArrayList<ClassTeacherBean>  headmaster;
    public ArrayList<ClassTeacherBean>  teacher;

}
