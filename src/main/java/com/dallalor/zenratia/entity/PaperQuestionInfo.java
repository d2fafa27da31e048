/*
 * A full paper as loaded for answering: ID, online URL, title, type text, total score, description
 * and a list of sections, each holding its questions. Each section can also carry ExerciseIntro
 * items next to its raw questions, and a flag on the paper records whether the section list has
 * been processed.
 */
package com.dallalor.zenratia.entity;

import com.dallalor.zenratia.ui.exercise.data.ExerciseIntro;

import java.util.ArrayList;

public class PaperQuestionInfo {
    /**
     * 试卷ID
     */
    public String paperID;
    /**
     *  试卷ID HTML在线状态下, 为HTML对应的URL
     */
    public String paperUrl;
    /**
     *  试卷标题
     */
    public String title;
    /**
     *  表 examination.exerciseType 试卷类型 0练习 1考试 1提分练习
     */
    public String paperTypeTextMold;
    /**
     *  总分
     */
    public String score;
    /**
     * 描述
     */
    public String description;
    /**
     * 结构
     */
    public ArrayList<StructureInfo> structure;

    /**
     * Nothing in this class sets it, so it stays false until other code marks structure as
     * processed.
     */
    public boolean processedStructure;

    public static class StructureInfo {
        /**
         *  structureName
         */
        public String structureName;
        /**
         * structureDescription
         */
        public String structureDescription;
        /**
         * questions
         */
        public ArrayList<ExerciseItemBean> questions;

        /**
         * Kept apart from questions; ExerciseIntro comes from the exercise UI data package.
         */
        public ArrayList<ExerciseIntro> exerciseIntros;
    }
}
