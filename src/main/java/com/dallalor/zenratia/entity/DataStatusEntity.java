package com.dallalor.zenratia.entity;

public class DataStatusEntity {
    /*
       {
     "id": "437635560448",
    "collectStatus": 2
     }
     */
    public String id;
    /**
     *  收藏状态 1：未收藏 2：已收藏
     */
    public int collectStatus;
}
