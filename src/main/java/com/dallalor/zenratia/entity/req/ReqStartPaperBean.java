/*
 * Starts a paper for a product spec with a study type; the client code comes from AppUtil.
 */
package com.dallalor.zenratia.entity.req;

import com.dallalor.zenratia.util.AppUtil;

public class ReqStartPaperBean {



    /**
     * paperID : 0LDF2s5GemE5qi_U-poVoPiA
     * workID :
     * prodID : 109319
     * prodSpecsDetailID : 493
     * studyType : 7
     * client : 4
     */

    public String paperID;
    public String workID;
    public String prodID;
    public String prodSpecsDetailID;
    public int studyType;
    /**
     * Read from AppUtil each time a bean is constructed.
     */
    public String client = AppUtil.INSTANCE.getClient();
    public String paperName;

}
