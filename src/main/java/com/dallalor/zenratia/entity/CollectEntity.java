/*
 * One favorite entry: a target ID, product and target details both typed as CollectTargetBean,
 * spec and paper IDs, an isValid int and a list of papers.
 */
package com.dallalor.zenratia.entity;

import java.util.ArrayList;

public class CollectEntity {
    /*
     {
      "ID": "",
      "false": false,
      "targetID": "",
      "prodNews": {},
      "targetNews": {},
      "prodSpecsDetailID": "",
      "paperID": "",
      "paper": []
    }
     */

    public String ID;
    public boolean checked;
    public boolean isFold;
    public String targetID;
    public CollectTargetBean prodNews;
    public CollectTargetBean targetNews;
    public String prodSpecsDetailID;
    public String paperID;
    public int isValid;
    public ArrayList<CollectPaperEntity> paper;
}
