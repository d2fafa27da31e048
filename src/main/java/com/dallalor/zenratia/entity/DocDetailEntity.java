/*
 * Document detail: ID, name, type, attachment list, URL, and an isCollect flag whose values are
 * given on the field.
 */
package com.dallalor.zenratia.entity;

import com.dallalor.zenratia.bean.DocAttachBean;

import java.util.ArrayList;

public class DocDetailEntity {
    public String docID;
    public String docName;
    public String docType;
   public ArrayList<DocAttachBean> attachList;
   public String url;
   /**
    *  1 收藏 2 未收藏
    */
   public int isCollect;
}
