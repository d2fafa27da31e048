/*
 * Short user summary: ID, phone, full name, nickname and wxSrc.
 */
package com.dallalor.zenratia.bean;

public class UserIntro {

    public String ID;

    public String tel;

    public String fullname;

    public String nickname;

    public String wxSrc;
}
