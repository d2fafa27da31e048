/*
 * Two int counters, both 0 on a new instance.
 */
package com.dallalor.zenratia.bean;

public class MainCountBean {

    public int nowNoticeCount;
    public int prodCount;

}
