/*
 * Teacher profile holder; it implements Serializable, so a whole instance can be written into a
 * Bundle.
 */
package com.dallalor.zenratia.bean;

import java.io.Serializable;

public class TeacherBean implements Serializable {

    public String ID;
    public String teacherName;
    public String teacherPhoto;
    public String briefIntroduction;
    public boolean isClassMgr;
    public String belongSubjectName;
}
