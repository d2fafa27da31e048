/*
 * Count of wrong answers for one paper, with the paper's ID and title.
 */
package com.dallalor.zenratia.entity;

public class MistakeExerciseBean {

    /**
     * 错题数
     */
    public int mistakesNumber;

    /**
     * 标题
     */
    public String title;
    /**
     * 试卷ID
     */
    public String paperID;
}
