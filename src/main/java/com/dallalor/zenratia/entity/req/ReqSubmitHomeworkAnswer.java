/*
 * Submits a homework answer with text, images, a submit day and a repair type.
 */
package com.dallalor.zenratia.entity.req;

import java.util.ArrayList;

public class ReqSubmitHomeworkAnswer {
    public String content;
    public String submitDay;
    /**
     * Boxed Integer, so it may be null.
     */
    public Integer repairType;

    /**
     * workID : workID
     * studentWorkID : studentWorkID
     * imgArr : []
     */

    public String workID;
    public String studentWorkID;
    public ArrayList<String> imgArr;
}
