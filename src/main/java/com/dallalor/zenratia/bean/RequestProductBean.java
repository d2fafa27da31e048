package com.dallalor.zenratia.bean;

import java.util.HashSet;

public class RequestProductBean extends ReqBaseBean {

    public String type; // "[product=课程| push=二级手机| capsule=胶囊 | book=纸质书籍 | doc=电子书籍 | video=视频 | course=教程]",
    /**
     * Both stay null until assigned.
     */
    public ReqOrderBean order; // 排序，默认{}
    public SearchBean search; // 搜索，默认{}
    /**
     * Pages count from 1, and the int default of 0 is not a valid page.
     */
    public int page; // 页码 第几页(index从1开始)
    public int num; // 每页显示记录数量

    // ----------排序
    public static class ReqOrderBean {
        /**
         * 从低到高 先置空值,如 “” 。再选择。
         */
        public String price;
        public String saleMoneySum;
        public String saleOnTime;
        public String city;
    }

    // 搜索
    public static class SearchBean {
        /**
         * area
         */
        public String area;
        /**
         * 专业(course, 二级手机时catName中也需带上, 从0开始)
         */
        public HashSet<String> course;
        /**
         * Sets drop duplicate values and keep no order, so send order is not fixed.
         */
        public HashSet<Integer> prodAttr;
        public String catName;

        public String prodIDs;

        public String condition;

        public String userange;

        public String userID;

        public String isWebREC; // 首页专用

        public String prodType;

        public String labelIDs;

        public String prodFlag;

    }
}
