/*
 * Appraisal detail for a video teacher: the teacher, an int appraise value, and info holding two
 * records of the same shape, base and teacher.
 */
package com.dallalor.zenratia.entity;

import com.dallalor.zenratia.bean.TeacherBean;

public class AppraiseDetailEntity {
    public TeacherBean videoTeacher;
    public int appraise;
    public AppraiseDetailInfo info;

    public static class AppraiseDetailInfo{
        public AppraiseDetailBean base;
        public AppraiseDetailBean teacher;
    }

    public static class AppraiseDetailBean{
        public String content;
        public String labels;
        public String score;
        public String targetID;
        /**
         *  回复（一条）
         */
        public String replyContent;
    }
}
