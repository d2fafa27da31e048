/*
 * Holds one follow-up message. isMyRichText is a Boolean and can be null, unlike the int
 * isPlainText.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class FollowMsgBean {

    public String createUserName;
    public String createdAt;
    public String trackTxt;
    public ArrayList<String> trackImg;
    public int isPlainText;
    public Boolean isMyRichText;
}
