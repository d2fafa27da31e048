package com.dallalor.zenratia.entity;

public class FormBean {
   /* "ID": "",
   "tableName": "",
   "tableImg": "",
   "logID": "",
   "orderID": "",
   "submitNum": 1,
   "status": 1,
   "finishAt": "",
   "tableDescribe": "",
   "tableType": 1,
   "objectType": 1,

   "receiveStatus": 1,
   "logisticStatus": 1,
   "code": ""*/
    public int status;
    public String tableName;
    public String tableDescribe;
    public String ID;
    public String finishAt;
    public String logID;
    public String tableImg;
    public String code;
    public int tableType;
    public int objectType;
    public int receiveStatus;
    public int logisticStatus;
   /**
    *  是否提交过（-1.否 1.是 0.不需要）
    */
   public int isSubmit;
   public int submitNum;
   /**
    * 0:锁定报表 1：未锁定
    */
   public int modifyStatus;
}
