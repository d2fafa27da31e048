/*
 * Wraps one page of results: the items, plus the total page count and the current page.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class PageListBean<T> {
    public ArrayList<T> list;
    public PageInfoBean page;

    public static class PageInfoBean {
        public int totalPages;
        public int nowPage;
    }
}
