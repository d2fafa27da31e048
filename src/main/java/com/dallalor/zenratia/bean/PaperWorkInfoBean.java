/*
 * Wrong-question entry that names its paper and wraps the paper content. The content's questions
 * list holds strings, and its content list holds ExercieseInfoBean items.
 */
package com.dallalor.zenratia.bean;

import java.util.ArrayList;

/**
 * 错题整理 Entity
 */

public class PaperWorkInfoBean {
    public String paperName;
    /**
     * 错题ID
     */
    public String ID;
    public PaperContentInfo stubPaperContent;

    public static class PaperContentInfo {
        public ArrayList<String> questions;
        public String mold;
        public ArrayList<ExercieseInfoBean> content;
    }
}
