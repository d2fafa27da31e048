/*
 * One ranking row: user name, ID and submission count.
 */
package com.dallalor.zenratia.entity;

public class RankUserBean {


    public String userName;
    public int submitCount;
    public String userID;
}
