/*
 * Groups a product's papers under its ID and name, with a boolean fold flag kept beside the data.
 */
package com.dallalor.zenratia.bean;

import java.util.List;

/**
 * 试卷-分组(试卷-套题-真题)
 */
 

public class PaperGroupBean {

    public String prodID;
    public String prodName;
    public List<PaperBean> list;

    public boolean isFold;


}
