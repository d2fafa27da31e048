/*
 * Holds a signed file's name and URL.
 */
package com.dallalor.zenratia.bean;

public class ESignedFileBean {

    public String fileName;
    public String fileUrl;
}
