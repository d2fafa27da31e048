/*
 * Submits an answer to one daily exercise, identified by type, ID and date.
 */
package com.dallalor.zenratia.entity.req;

import java.util.ArrayList;

public class ReqDailyExerciseSubmit {

    public int exerciseType;

    /**
     * exerciseID : 0qJ8Z4aE2-ukyh3xEKP49hv7eMUGGPtjEALib3PTVnw
     * exerciseDate : 2021-12-29
     * userAnswer : []
     */

    public String exerciseID;
    /**
     * Date as a string, e.g. 2021-12-29 in the sample.
     */
    public String exerciseDate;
    public String answerStatus;
    public ArrayList<String> userAnswer;

}
