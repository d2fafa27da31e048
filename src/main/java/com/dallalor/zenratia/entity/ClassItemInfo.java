/*
 * Holds only a class name; the block comment lists further fields not declared.
 */
package com.dallalor.zenratia.entity;

public class ClassItemInfo{
    /*
    "className"班级名称"timeSlotStart"班级工作时间开始"timeSlotEnd"班级工作时间结束"classTeacher"班级老师"classHeadermaster"班主任
     */
    public String className;
}
