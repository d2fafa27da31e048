/*
 * Header data for a paper: question count, title, type text, description and score.
 */
package com.dallalor.zenratia.entity;

public class PaperIntro {

    public int questionCount;
    /**
     * 标题
     */
    public String title;
    /**
     * paper type
     */
    public String paperTypeTextMold;

    /**
     * Starts as an empty string rather than null, so it can be shown without a null check unless
     * overwritten with null.
     */
    public String description = "";

    /**
     * 分数
     */
    public String score;

}
