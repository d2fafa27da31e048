package com.dallalor.zenratia.entity;

/**
 *  实体类
 */
public class AliOssBean {
    /*
{
        "accessid":"",
        "policy":"",
        "signature":"",
        "dir":"",
        "host":"",
        "expire":0,
       "callback":""
       }
     */
    public String accessid;
    public String policy;
    public String signature;
    public String dir;
    public String host;
    /**
     * Held as a long, while every other field is a string.
     */
    public long expire;
    public String callback;

}
