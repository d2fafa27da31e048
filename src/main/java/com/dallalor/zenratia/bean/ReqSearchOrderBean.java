/*
 * Order search request. userID and token are read from SharePreferencesUtil with empty-string
 * defaults each time an instance is built, and num defaults to 20.
 */
package com.dallalor.zenratia.bean;

import com.dallalor.zenratia.util.SharePreferencesUtil;

public class ReqSearchOrderBean {
    public String userID = SharePreferencesUtil.getString("userID", "");
    public String token = SharePreferencesUtil.getString("token", "");
    
    public SearchParams search;
    public int page; // 第一页填1
    public int num = 20; // 每页显示条数

    public static class SearchParams {
        public String orderStatus;

    }
}
