/*
 * Exam countdown data: a deadline string, a district ID and a descriptive exam name.
 */
package com.dallalor.zenratia.entity;

public class ExamCountDownEntity {
    public String deadline;
    public String districtID;

    /**
     *  考试名称 描述
     */
    public String descName;
}
