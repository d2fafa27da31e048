/*
 * Per-exercise state: ID, loaded item, earlier and temporary answers, submit status, index and
 * flags. noExerciesData and thisTime start false, and submitStatus starts at 0.
 */
package com.dallalor.zenratia.ui.exercise.data;

import com.dallalor.zenratia.entity.ExerciseItemBean;
import com.dallalor.zenratia.entity.PaperAnswerBean;

public class ExerciseIntro {


//  试题的ID
  public String ID;

  public ExerciseItemBean exItem;

  public boolean isLast;

  // 是否加载试题失败
  public boolean noExerciesData = false;

  public int submitStatus = 0;

  public PaperAnswerBean beforeAnswer;

  public PaperAnswerBean tmpAnswer;

  public boolean thisTime = false;

  /**
   * Boxed, so it is null until assigned.
   */
  public Integer index;

  public String exerciseID;

}
