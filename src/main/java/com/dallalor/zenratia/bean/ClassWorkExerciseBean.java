/*
 * One exercise record in which every value, fraction and the exercise numbers included, is a
 * string, so numeric use needs parsing; the two status fields share StatusBean.
 */
package com.dallalor.zenratia.bean;

public class ClassWorkExerciseBean {


    public String   correct;
    public String   ID;
    public String   commentStatus;
    public String   fraction;
    public String   paperID;
    public String   videoID;
    public String   learnTime;
    public String   doneTime;
    public String   prodID;
    public String   prodName;
    public String   paperName;

    public String   correctTime;

    public String   errorExerciseNumber;

    public String   stubFraction;
    public String   correctExerciseNumber;

    public StatusBean  videoStatus;
    public StatusBean   workStatus;

}
