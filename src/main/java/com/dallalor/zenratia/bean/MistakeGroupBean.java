/*
 * Papers grouped under one product; isFold starts false.
 */
package com.dallalor.zenratia.bean;

import java.util.List;

public class MistakeGroupBean {

    public String  prodID;
    public String  prodContentType;
    public String  prodName;
    public List<PaperBean> papers;

    public boolean isFold;

}
