package com.dallalor.zenratia.entity;

/**
 * Progress of one set of repeated mistakes. status 1 means finished.
 */
public class MistakesSetBean {

    /**
     * 答对数
     */
    public int correctNumber;
    /**
     * 相同错题状态 0-未完成  1-已完成
     */
    public int status;

}
