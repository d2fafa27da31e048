package com.dallalor.zenratia.entity;

/**
 * 记录每天是否需要做题目或者是笔记
 */
public class HomeworkDayBean {
   /* "week": "日",
                   "monthDay": "10",
                   "isNeed": 1,
                   "isSubmit": 1,
                   "isToday": 1,
                   "dayType": 1,
                   "isFuture":1*/

    /**
     * 是否需要作答  -1.否 1.是
     */
    public int isNeed;
    public String week;
    public String monthDay;
    /**
     * -1.未提交 1.已提交
     */
    public int isSubmit;
    /**
     *  是否是今天 1：是 -1：否
     */
    public int isToday;
    /**
     *  是否是未来日期  1:是 -1：否
     */
    public int isFuture;
    /**
     * 0、 本月 1 上个月 2 下一个月
     */
    public int dayType;
    /**
     * 状态 -1 不显示 0不可点击1做题 2笔记 3做题和笔记  4 查看结果5-距离考试还有n天6-考试今天7-考试结束8 待考试成绩
     */
    public int status;
    /**
     * 组装数据 YearMonthDay
     */
    public String YearMonthDay;

}
