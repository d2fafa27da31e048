/*
 * Note search request with paging. num defaults to 100, and the nested userID is read from
 * SharePreferencesUtil each time a SearchParams is constructed.
 */
package com.dallalor.zenratia.bean;

import com.dallalor.zenratia.util.SharePreferencesUtil;

public class ReqSearchNoteBean  {
    
    public SearchParams search;
    public int page; // 第一页填1
    public int num = 100; // 每页显示条数
    
    public static class SearchParams {
        public String userID = SharePreferencesUtil.getString("userID", "");
        public String remark;
    }
    
}
