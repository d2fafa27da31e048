/*
 * Holds a user's study statistics: login, video-watching and exercise counts and durations, in
 * total and per day, as ints, plus accuracy and several dates kept as strings.
 */
package com.dallalor.zenratia.bean;

public class WorkUserStaticsBean {

    public String updateTime;
    public String inputTime;
    public String lastLoginTime;
    public String recordDate;
    public String examYear;
    public int loginNumber;
    public String joinDate;
    public int videoNumber;
    public int watchDuration;
    public int dailyWatchDuration;
    public int exerciseNumber;
    public String exerciseAccuracy;
    public int exerciseDuration;
    public int dailyExerciseNumber;
    public int dailyExerciseDuration;
}
