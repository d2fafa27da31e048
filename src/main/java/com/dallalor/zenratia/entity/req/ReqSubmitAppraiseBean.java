/*
 * Rating submitted for an order, spec, video or other target, with a score, text and labels.
 */
package com.dallalor.zenratia.entity.req;

import com.dallalor.zenratia.entity.DataEntity;

import java.util.ArrayList;

public class ReqSubmitAppraiseBean {


    /**
     * score : 0
     * content : 反反复复反反复复反反复复反反复复反反复复反反复复反反复复反反复复
     * labels : []
     * teacherNews : {}
     */

    public Integer score;
    public String content;
    public ArrayList<DataEntity> labels;
    /**
     * Nested bean of the same type; the sample sends it as an empty object.
     */
    public ReqSubmitAppraiseBean teacherNews;

    public String orderID;
    public String prodSpecsID;
    public int targetType;
    public String targetID;
    public String targetName;
    public String videoID;

}
