/*
 * Holds a group member's head image URL.
 */
package com.dallalor.zenratia.bean;

public class GroupMemberBean {

    public String headImg;
}
