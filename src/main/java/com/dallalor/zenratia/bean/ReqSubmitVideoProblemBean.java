/*
 * Plain request body with content, timing and a file list; it does not extend ReqBaseBean, so it
 * carries no userID.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class ReqSubmitVideoProblemBean {

    public String prodDetailID;
    public String contentID;
    public String content;
    public String timing;
    public ArrayList<String> fileArr;
}
