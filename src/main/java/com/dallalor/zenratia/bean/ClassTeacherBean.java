/*
 * Plain holder of a user name, role and photo, all strings.
 */
package com.dallalor.zenratia.bean;

public class ClassTeacherBean {

    public String   userName;
    public String   role;
    public String   photo;

}
