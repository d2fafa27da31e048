/*
 * Plain holder of three strings: a work id plus a paper's name and id.
 */
package com.dallalor.zenratia.bean;

public class CatlogWorkInfo {
    public String   prodWorkID;
    public String   paperName;
    public String   paperID;
}
