/*
 * Holds a paper's parse data: keyword, type, answers, title, URL and a show-parse flag;
 * subPaperList nests sub papers.
 */
package com.dallalor.zenratia.bean;

import com.dallalor.zenratia.entity.PaperAnswerBean;

import java.util.ArrayList;

public class PaperParseBean {

    public String ID;
    public String paperKeyword;
    public int paperType;
    public ArrayList<PaperAnswerBean> answer;

    public String title;
    public String newUrl;
    public int isShowParse;

    public ArrayList<PaperParseBean> subPaperList;
}
