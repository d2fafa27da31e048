/*
 * File attachment strings: name, type, url and size.
 */
package com.dallalor.zenratia.bean;

public class PaperAttachBean {
    public String fileName;
    public String ID;
    public String fileType;
    public String fileUrl;
    public String fileSize;
}
