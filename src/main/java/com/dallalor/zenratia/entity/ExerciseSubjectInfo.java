/*
 * Practice subject summary; the exercise and mistake counts arrive as strings, not numbers.
 */
package com.dallalor.zenratia.entity;

public class ExerciseSubjectInfo {
    public String ID;
    public String subjectID;
    public String subjectName;
    public String exerciseNumber;
    public String mistakesNumber;
}
