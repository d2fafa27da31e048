/*
 * Plain counters for an exercise set: total, correct, wrong, not done, done and unknown, all
 * starting at zero.
 */
package com.dallalor.zenratia.ui.exercise.data;

public class ExerciseCountBean {

  public int allCount;
  public int correctCount;
  public int errorCount;
  public int notDoneCount;
  public int doneCount;
  public int unknownCount;

}
