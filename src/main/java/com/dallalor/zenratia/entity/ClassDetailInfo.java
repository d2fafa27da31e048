package com.dallalor.zenratia.entity;

import java.util.ArrayList;

/**
 *  实体类
 */
public class ClassDetailInfo {
    public String classID;
    public String className;
    /**
     *  所属区域
     */
    public String districtName;
    /**
     *  开班时间
     */
    public String joinClassAt;
    /**
     *  考试年份（2020）
     */
    public String examYear;
    /**
     *  当前班级人数
     */
    public int actualNumber;
    public boolean check;
    /**
     * 班主任 未授权时获取不到
     * userName  真实姓名
     * 班主任电话teacherName
     */
    public ArrayList<ClassUserInfo> classHeadermaster;
    /**
     * Both counts are separate ints and are never taken from the list sizes.
     */
    public int classHeadermasterCount;

    /**
     * 任课老师 未授权时获取不到
     * userName 老师真实姓名
     * subject
     * 任课电话teacherName
     * teacherName老师头像
     */
    public ArrayList<ClassUserInfo> classTeacher;
    public int classTeacherCount;

}
