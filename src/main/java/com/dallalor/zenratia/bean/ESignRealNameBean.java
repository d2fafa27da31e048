/*
 * Holds a URL and its short link.
 */
package com.dallalor.zenratia.bean;

public class ESignRealNameBean {

    public String url;
    public String shortLink;
}
