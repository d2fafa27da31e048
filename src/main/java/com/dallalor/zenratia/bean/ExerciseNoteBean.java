/*
 * Holds an exercise note with its paper, exercise and product, the author's info, visibility, like
 * state and count, and update time.
 */
package com.dallalor.zenratia.bean;

public class ExerciseNoteBean {

    public String ID;
    public String paperName;
    public String paperID;
    public String exerciseID;
    public String prodName;
    public String prodID;
    public String content;
    public int isPublic;
    public UserIntro userNews;
    public int isLike;
    public int likeCount;
    public String updatedAt;
}
