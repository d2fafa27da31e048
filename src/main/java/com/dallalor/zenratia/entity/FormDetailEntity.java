package com.dallalor.zenratia.entity;

import java.util.ArrayList;

public class FormDetailEntity {
   /* "tableName": "",
   "status": 10,
   "finishAt": "",
   "logID": "",
   "ID": "",
   "tableDescribe": "",
   "customzeForm": [],
   "orderID": "",
   "tableImg": "",
   "receiveStatus": 1,
   "logisticStatus": 1,
   "code": "",
   logisticTracking*/

    public String tableName;
    public int status;
    public String finishAt;
    public String logID;
    public String logCreatedAt;
    public String logUpdatedAt;
    public String ID;
    public String tableDescribe;
    public ArrayList<FormItemBean> customzeForm;
    public ArrayList<OrderLogisticsBean> logisticTracking;
    public String tableImg;
    public String code;
    public int receiveStatus;
    public int logisticStatus;
    /**
     *  申请修改状态（ 0.已申请/等待审核 1: 允许修改  -1:不允许修改）
     */
    public int modifyStatus;

    public int isSubmit;

    /**
     *  是否允许修改  修改才允许：0  否则-1
     */
    public int userModifyStatus;
}
