package com.dallalor.zenratia.entity;

public class CollectPaperEntity {
    /*
    "paperNews": {
    }
     */

    /*
    "docType": "1专享",
 "docName": "试卷专享",
 "targetID": "",
 "targetName": "答疑详情",
 "price": "0.00",
 "salesVolume": 0,
     */
    public CollectTargetBean paperNews;
}
