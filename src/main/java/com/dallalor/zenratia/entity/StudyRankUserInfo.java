/*
 * One user row in a ranking: number, full name, study figure, avatar, nickname and phone.
 */
package com.dallalor.zenratia.entity;

public class StudyRankUserInfo {
    /**
     * 学号
     */
    public String sort;
    /**
     * 姓名
     */
    public String fullname;
    /**
     * 学习情况
     */
    public String learning;
    /**
     * 头像
     */
    public String avatar;
    /**
     * nickname
     */
    public String nickname;

    public String tel;
}
