package com.dallalor.zenratia.entity;

/**
 * Element type of both classHeadermaster and classTeacher in ClassDetailInfo.
 */
public class ClassUserInfo {
    /**
     *      * userName  真实姓名 （PC端）
     */
    public String userName;
    /**
     *  老师昵称 （APP）
     */
    public String teacherName;
    public String subject;
    /**
     *  老师头像
     */
    public String photo;
    /**
     *  用户头像
     */
    public String portrait;

}
