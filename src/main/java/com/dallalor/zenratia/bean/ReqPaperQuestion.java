/*
 * Request for the questions of a paper or study paper under a product, with a list of exercise
 * IDs.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class ReqPaperQuestion extends ReqBaseBean {

    public String paperID;
    public String studyPaperID;
    public String prodID;
    public ArrayList<String> exerciseIDs;

}
