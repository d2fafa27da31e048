/*
 * One work record: int score fields in plain and stub-prefixed pairs, four int averages split into
 * Area and Whole, strings for names, times and comments, and three string-to-string maps.
 */
package com.dallalor.zenratia.bean;

import java.util.HashMap;

public class ClassWorkDetailBean {

    public int  stubExerciseNumber;
    public String   districtID;
    public String   learnTime;
    public String   chargeComment;
    public String   prodName;
    public String   paperName;

    public String   prodWorkID;
    public int   objectiveFraction;
    public int   stubFraction;
    public int   fraction;
    public String   prodID;
    public String   inputTime;
    public int   stubSubjectiveFraction;//主观分
    public int   stubObjectiveFraction;//客观分

    public int stubObjectiveExerciseNumber;//客观题数
    public int stubSubjectiveExerciseNumber;

    public int   subjectiveFraction;
    public String teacherComment;

    public int objectiveFractionAvgArea;
    public int objectiveFractionAvgWhole;
    public int subjectiveFractionAvgArea;
    public int subjectiveFractionAvgWhole;

    public String   district;
    public String   videoID;
    public String   videoName;
    /**
     * correct, videoStatus and workStatus are raw maps with string keys and values; this class
     * fixes no set of keys.
     */
    public HashMap<String, String> correct;
    public HashMap<String, String> videoStatus;
    public HashMap<String, String> workStatus;

}
