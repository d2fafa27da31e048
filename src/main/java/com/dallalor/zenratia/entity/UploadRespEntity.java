/*
 * Upload result: file name, full URL and document ID.
 */
package com.dallalor.zenratia.entity;

public class UploadRespEntity {

    /**
     * xxx.jpg
     */
    public String filename;
    /**
     * https://image.png
     */
    public String fullUrl;
    /**
     * 11111
     */
    public String documentID;

}
