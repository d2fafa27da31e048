/*
 * Study plan built on ReqBaseBean: the plan runs from startTime to endTime and splits into rounds,
 * and each round lists the products it covers. All times are strings.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class EditStudyPlanBean extends ReqBaseBean{

    /**
     * 开始时间
     */
    public String startTime;


    /**
     * 结束时间
     */
    public String endTime;

    /**
     * 计划周期明细
     */
    public ArrayList<PlanTurnBean> planItem;

    /**
     * One round of the plan; checkWork is an int flag, and planItemDetail holds that round's
     * products.
     */
    public static class PlanTurnBean {

        /**
         * 第几轮，从1开始
         */
        public int planCycle;

        /**
         * 开始时间
         */
        public String startTime;


        /**
         * 结束时间
         */
        public String endTime;

        /**
         * 是否提醒检查作业：1提醒，0不提醒
         */
        public int checkWork;

        /**
         * 计划周期明细
         */
        public ArrayList<PlanCourseBean> planItemDetail;



    }

    /**
     * One product inside a round, with its start and end as strings and videoCount as an int.
     */
    public static class PlanCourseBean {

        /**
         * 产品ID
         */
        public String prodID;

        /**
         * 产品名称
         */
        public String prodName;

        /**
         * 开始课程
         */
        public String startTime;

        /**
         * 结束课程
         */
        public String endTime;


        /**
         * 共有几个课程
         */
        public int videoCount;

    }


}
