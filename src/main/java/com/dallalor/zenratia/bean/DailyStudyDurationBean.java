/*
 * Three Float lists and one String list named recordDate, with no logic.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class DailyStudyDurationBean {

    public ArrayList<Float> comExerciseDuration;
    public ArrayList<Float> comExerciseNumber;
    public ArrayList<Float> comVideoDuration;
    public ArrayList<String> recordDate;
}
