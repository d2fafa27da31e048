/*
 * Holds a news article in full, adding source, URL, description and body to the list fields.
 */
package com.dallalor.zenratia.bean;

public class NewsDetailBean {
    public String id;
    public String typeName;
    public String senddate;
    public String click;
    public String title;
    public String source;
    public String url;
    public String litpic;
    public String description;
    public String body;
}
