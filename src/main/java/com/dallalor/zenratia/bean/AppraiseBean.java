/*
 * Holds one appraisal: its content, labels and score, the reviewer's name, avatar and address, its
 * target and the reply.
 */
package com.dallalor.zenratia.bean;

public class AppraiseBean {
    public String ID;

    public String content;
    public String labels;
    public float score;
    public String scoreTime;
    public String wxSrc;
    public String nickname;
    public String address;

    public String targetName;
    public int targetType;
    public String replyContent;
}
