/*
 * Plain data holder for one exercise-paper result: the product and paper, the score split into
 * subjective and objective parts with averages, the district, status objects for the work and its
 * video, comment fields, and a parallel set of stub scores and exercise counts. Only paperID and
 * districtID are ints, and every other score or count is a string, so callers must parse them
 * before doing arithmetic.
 */
package com.dallalor.zenratia.bean;

public class WorkExDetailBean {

    public String ID;
    public String userID;
    public String prodID;
    public String prodName;
    public int paperID;
    public String paperName;
    public String inputTime;
    public String fraction;
    public String subjectiveFraction;
    public String objectiveFraction;
    public String fractionAvg;
    public String subjectiveFractionAvgArea;
    public String objectiveFractionAvgArea;

    public String correct;
    public String district;
    public int districtID;


    public StatusBean workStatus;
    public StatusBean videoStatus;
    public String commentStatus;
    public String videoName;
    public String prodWorkID;
    public String videoID;
    public String correctExerciseNumber;
    public String stubExerciseNumber;
    public String stubFraction;
    public String stubSubjectiveFraction;
    public String stubObjectiveFraction;
    public String stubSubjectiveExerciseNumber;
    public String stubObjectiveExerciseNumber;
    public String chargeComment;
    public String learnTime;
    public String teacherComment;

}
