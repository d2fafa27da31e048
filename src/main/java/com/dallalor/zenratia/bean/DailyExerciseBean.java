/*
 * One exercise record: identifiers and classification, the question as a nested DaliyQuestionBean,
 * and the answers both as text and as Integer lists.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;
import java.util.List;

public class DailyExerciseBean {

    public int   classification_id;
    public String   inputTime;
    public String   classification;

    public String   area;
    public DaliyQuestionBean   question;
    public int   id;

    public String   userID;
    public String   standardAnswerText;
    public String   userAnswerText;

    public String   userAnswer;
    public String   answerStatus;
    public int   area_id;
    /**
     * These Integer lists sit beside the text answer fields above, and nothing here keeps the two
     * forms in step.
     */
    public ArrayList<Integer> standardAnsList;
    public ArrayList<Integer> userAnsList;

    public static class DaliyQuestionBean {
        public String   question_analyze;
        public String   subTeacher;

        public String   userid;
        public String   question;
        public String   question_standard_answer;

        public String   question_classification;//样题类型名称
        public String   question_catalog;//样题知识目录
        public int   question_types;//1为选择题，2为填空题

        /**
         * Typed as Object, so it keeps whatever value shape arrives, with no fixed type.
         */
        public Object   question_catalog_vedio;
        public String   subject;//科目名
        public String   exid;

        public List<String> answer;//解析
    }

}
