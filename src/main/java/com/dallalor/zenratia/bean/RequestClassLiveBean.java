/*
 * Query parameters with page and size; state starts at 0, while status stays null until set.
 */
package com.dallalor.zenratia.bean;

public class RequestClassLiveBean {
    public Integer state = 0;
    public String keyWord;
    public String liveDate;
    public Integer status;
    public int size;
    public int page;
}
