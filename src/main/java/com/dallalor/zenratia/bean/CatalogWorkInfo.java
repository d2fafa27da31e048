/*
 * Holds one work item of a catalog entry; submitStatus is an Integer and can be null.
 */
package com.dallalor.zenratia.bean;

public class CatalogWorkInfo {

    public String ID;
    public String workID;
    public String workGroupID;
    public Integer submitStatus;
    public String title;
    public String day;
}
