package com.dallalor.zenratia.entity.req;

public class ReqPaperNoteBean {
    public String content;

    /**
     * isPublic : 1
     * noteID : 379567889346879492
     * exerciseID : str
     * paperID : str
     * courseID : str
     * prodSpecsDetailID : str
     */



    public int isPublic;
    /**
     * Kept as a String: sample IDs exceed int range and would lose precision as doubles.
     */
    public String noteID;
    public String exerciseID;
    public String paperID;
    public String courseID;
    public String prodSpecsDetailID;


}
