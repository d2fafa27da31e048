/*
 * Holds a pop-up message: title, content, picture, URL, a show-once flag and a local thisShow
 * flag.
 */
package com.dallalor.zenratia.bean;

public class MsgPopBean {

    public String ID;
    public String msgTitle;
    public String msgContent;
    public String msgPicture;
    public String msgUrl;
    public int showOnce;
    public boolean thisShow;
}
