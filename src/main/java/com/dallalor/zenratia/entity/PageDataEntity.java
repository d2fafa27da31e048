/*
 * Generic page of results: current page, last page, total count, type tag and items.
 */
package com.dallalor.zenratia.entity;

import java.util.ArrayList;

public class PageDataEntity<T> {
    public int currentPage;

    public int lastPage;

    public int total;

    public String type;

    public ArrayList<T> data;
}
