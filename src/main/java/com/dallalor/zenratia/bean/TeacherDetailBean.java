/*
 * Teacher profile with name, photo, course and intro, plus the teacher's products as
 * TeacherProdBean items.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class TeacherDetailBean {
    public String teacherID;
    public String teacherName;
    public String eeoUID;
    public String photo;
    public String course;
    public String intro;

    public ArrayList<TeacherProdBean> courses;
}
