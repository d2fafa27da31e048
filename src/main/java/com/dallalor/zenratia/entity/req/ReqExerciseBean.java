/*
 * Requests exercises for one paper flow and a list of question IDs.
 */
package com.dallalor.zenratia.entity.req;

import java.util.List;

public class ReqExerciseBean {

    /**
     * paperFlowID : 0oYwxmWKt9qVuVs3Txuvz99p
     * questionIDs : []
     */

    public String paperFlowID;
    public List<String> questionIDs;
}
