/*
 * Serializable carrier of a paper's ID and name, its product ID, name and spec ID, and int flags
 * for buying, rating and favouriting.
 */
package com.dallalor.zenratia.ui.paper;

import java.io.Serializable;

public class PaperIndexParams implements Serializable {
    public String paperID;//试卷ID
    public String paperName;//试卷名
    public String prodID;//产品ID
    public String prodName;//产品名
    public String prodSpecsDetailID;//产品规格ID
    public int isBuy;
    public int isAppraise;//是否评价
    public int isCollect;//是否已收藏
}
