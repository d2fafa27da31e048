/*
 * Product list query with category, keyword, district, subjects, sort rule and paging.
 */
package com.dallalor.zenratia.entity.req;

import java.util.ArrayList;

public class ReqProdsBean {

    public String categoryID;
    public String keyword;
    public String districtID = "0";
    /**
     * Starts as an empty list rather than null, so callers can add subject IDs straight away.
     */
    public ArrayList<String> subjectIDs = new ArrayList<>();
    public String listRule;
    public int page;
    public int size;
    public String prodProjectID;



}
