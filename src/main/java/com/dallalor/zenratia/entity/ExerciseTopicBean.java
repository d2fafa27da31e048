/*
 * Topic text and an audio reference for one exercise question.
 */
package com.dallalor.zenratia.entity;

public class ExerciseTopicBean {
    public String topic;
    public String audio;
}
