/*
 * Serializable holder for product, spec-detail and document IDs and names, plus int collect and
 * appraise flags.
 */
package com.dallalor.zenratia.ui.document;

import java.io.Serializable;

public class DocParamInfo implements Serializable {
  // 当前标的ID
  public String prodSpecsDetailID;
  // 产品ID
  public String prodID;

  public String prodName;

  public String docID;
  public String docName;
  public int isCollect;
  public int isAppraise;

}
