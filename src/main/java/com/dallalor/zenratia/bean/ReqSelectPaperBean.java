/*
 * Request body holding an examination ID and lists of paper IDs and keywords, plus the inherited
 * userID.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class ReqSelectPaperBean extends ReqBaseBean {

    public String examinationID;
    public ArrayList<Integer> paperIDs;
    public ArrayList<String> paperKeywords;
}
