/*
 * Per-exercise tallies for practice and mock exams: total, correct and mistake counts, a collect
 * count, a percentage string and an exercise ID.
 */
package com.dallalor.zenratia.entity;

/**
 *  刷题，模拟考试用到
 */
public class ExerciseExtraInfo {
    public int total;
    public int correct;
    /**
     *  错误的数量
     */
    public int mistake;
    /**
     *  报名的数量
     */
    public int collect;
    /**
     *  正确率
     */
    public String percent;
    /**
     *  用来在选择和填报去掉
     */
    public String exerciseID;
}
