/*
 * Group buy state: times, price and ids as strings, counts and status flags as ints, robot
 * settings, and the list of teams with their members' portraits and order details.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;
import java.util.List;

public class GroupbuyBean {

    public String   groupbuyBeginTime;
    public int   groupTime;
    public String   groupbuyPrice;
    public int   buyStatus;

    public String   shareUrlContent;
    public int   saleCount;
    public String   groupbuyID;
    public String    orderID;
    /**
     * A List of the nested TeamsBean; it stays null until it is assigned.
     */
    public List<TeamsBean> teams;

    public int  groupbuyStatus;
    public int   groupCount;
    public String   groupbuyName;
    public int   robotGroupCount;
    public int   isRobotGroup;
    public String   robotIDs;
    public int   groupbuyLimit;
    public int   isUseCoupon;

    public String   groupbuyEndTime;
    public String   teamID;
    public String   income;
    public String   shareUrlTitle;
    public int   groupbuyCount;

    public int isGroupSuccess;
    public int robotNum;
    public String targetID;
    public int  isCreater;
    public int setBuyedNum;
    public int    targetType;






    /**
     * One team in the group buy; endTime is a long, unlike the string times in the outer class,
     * and portraits holds several images beside the single portrait string.
     */
    public static class TeamsBean {
        public int isGroupSuccess;
        public int ID;
        public String nickName;
        public String prodID;
        public ArrayList<String> portraits;
        public int   robotNum;
        public int   surplusNum;
        public String   telephone;
        public long   endTime;
        public String   userID;
        public String   portrait;
        public int   isCreater;
        public int   groupUsers;
        public String   teamID;
        public String   orderID;
        public String    orderStatus;
        public String    orderInputTime;
        public String    userName;
    }

}
