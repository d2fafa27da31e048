/*
 * Holds a news list item: flags, click count, title, send date and picture.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class NewsBean {
    public String id;
    public String typeName;
    public ArrayList<String> flag;
    public String click;
    public String title;
    public String senddate;
    public String litpic;
}
