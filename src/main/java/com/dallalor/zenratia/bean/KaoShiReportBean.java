/*
 * Holds a report: score, time used, ranking flag, analysis figures, per-part structure and nested
 * sub papers.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class KaoShiReportBean {

    public String title;
    public String startTime;
    public String useTime;
    public String fraction;
    public String evaluationRemark;
    public int isShowRanking;
    public int evaluationCount;
    public KaoShiPaperAnalyseInfo analysePaperInfo;
    public String paperFraction;
    public ArrayList<KaoShiPaperBean> sonUserPaper;
    public ArrayList<ReportStructureBean> structure;

    /**
     * Every field starts as an empty string, so reading one before assignment gives "" rather than
     * null.
     */
    public static class KaoShiPaperAnalyseInfo {
        public String maxFraction = "";
        public String svgFraction = "";
        public String minFraction = "";
        public String surpassAccuracy = "";
    }

    /**
     * One part of the report structure, with its score, total score and index.
     */
    public static class ReportStructureBean {
        public String title;
        public String fraction;
        public String totalFraction;
        public int evaluationIndex;
    }
}
