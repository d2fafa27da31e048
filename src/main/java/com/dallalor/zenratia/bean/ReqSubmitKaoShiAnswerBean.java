/*
 * Request body with card and exercise IDs, answer and attachment string lists, and the inherited
 * userID.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class ReqSubmitKaoShiAnswerBean extends ReqBaseBean {

    public String cardID;
    public String exerciseID;
    public ArrayList<String> answer;
    public ArrayList<String>  attachs;
}
