/*
 * Serializable plain holder for one order's appraisal data: the target type (1 teacher lesson, 2
 * video lesson), order, video, teacher, spec code and course, plus isAppraise.
 */
package com.dallalor.zenratia.ui.appraise;

import java.io.Serializable;

public class AppraiseContentBean implements Serializable {

    /**订单类型，取值1是老师课，取值2是视频课
     */
    public int targetType;
    public int isAppraise;
    public String orderID;
    public String videoID;
    /**订单对应的课时所属老师的标识符。
     */
    public String teacherID;
    /**老师名字
     */
    public String teacherName;
    /**规格编码
     */
    public String prodSpecsID;

    /**课程名称
     */
    public String targetName;

    /**当前课程ID
     */
    public  String targetID;



}
