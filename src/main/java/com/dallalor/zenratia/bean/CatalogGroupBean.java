/*
 * Groups catalog entries under a name, with folded and selected flags that both start false.
 */
package com.dallalor.zenratia.bean;

import java.util.List;

public class CatalogGroupBean {
    public boolean isFold = false;
    public boolean isSelect = false;

    public String groupName;
    public List<CatalogContentBean> content;
}
