/*
 * Holds a PDF's file ID, name and download URL.
 */
package com.dallalor.zenratia.bean;

public class ESignPdfBean {

    public String fileId;
    public String fileName;
    public String downloadUrl;
}
