/*
 * Top of the catalog tree: a content type and its name over a list of groups, each holding
 * entries; isExpand starts false.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class CatalogTypeBean {
    public boolean isExpand = false;

    public String contentType;
    public String contentTypeName;
    public ArrayList<CatalogGroupBean> contentList;
}
