/*
 * Minimal paper summary: int id, title, description, int classification and mold.
 */
package com.dallalor.zenratia.bean;

public class PaperTestBean {
    public int id;
    public String title;
    public String description;
    public int classification;
    public String mold;
}
