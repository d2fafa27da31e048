/*
 * Answers to questions shown in one video, one entry per question.
 */
package com.dallalor.zenratia.entity.req;

import java.util.ArrayList;

public class ReqVideoPointAnswer {
    /**
     * question : [{"ID":"12","answer":[1,2],"status":0},{"ID":"1","answer":[2,3],"status":0}]
     */

    public ArrayList<AnswerStatus> question;
    public String videoID;


    /**
     * One question's ID, the option numbers chosen (e.g. [1,2]) and an int status.
     */
    public static class AnswerStatus {
        /**
         * ID : 12
         * answer : [1,2]
         * status : 0
         */

        public String ID;
        public ArrayList<Integer> answer;
        public int status;


    }


}
