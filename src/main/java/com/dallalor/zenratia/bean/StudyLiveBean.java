/*
 * Pairs product fields with the live session details in liveNews; isBuy is an int flag.
 */
package com.dallalor.zenratia.bean;

public class StudyLiveBean {

    public String prodID;
    public String prodName;
    public String prodLogo;
    public int isBuy;
    public String prodSpecsDetailID;
    public String liveID;

    public ProdLiveBean liveNews;
}
