/*
 * One question section: strings for type, title, replenish and point, plus question strings and
 * PaperQuestionItemBean items.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

public class PaperExamQuestionBean {
    public ArrayList<String>    question;
    public String   type;
    public String   title;
    public String   replenish;
    public ArrayList<PaperQuestionItemBean> papers;
    public String point;

}
