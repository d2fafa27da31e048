/*
 * Flat record of one study event: product, content type and its text, content name and creation
 * time.
 */
package com.dallalor.zenratia.bean;

public class StudyRecordFlowBean {

    public String prodID;
    public String prodSpecsDetailID;
    public String createdAt;
    public String contentType;
    public String contentTypeTxt;
    public String contentName;
    public String prodName;
}
