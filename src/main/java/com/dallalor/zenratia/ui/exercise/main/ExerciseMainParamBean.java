/*
 * Serializable bag of options for an exercise run. serviceType takes one of the six int service
 * constants and studyType one of the three string codes. The other fields carry subject, paper,
 * work, flow and exercise identifiers and names.
 */
package com.dallalor.zenratia.ui.exercise.main;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Every field type must also be serializable; String, primitives and ArrayList<String> all are.
 */
public class ExerciseMainParamBean implements Serializable {

  // 服务类型为 普通
  public static final int serviceTypeExercise = 0;
  // 服务类型为 错题
  public static final int serviceTypeMistake = 1;
  // 服务类型为 作业
  public static final int serviceTypeClassWork = 2;
  // 服务类型为 试卷
  public static final int serviceTypeProdPaper = 3;

  public static final int serviceTypeFromNote = 4;

  public static final int serviceTypeFromCollect = 5;

  /**
   * Study types are string codes, so compare them with equals rather than ==.
   */
  public static final String studyTypeRandom = "3"; // 随机练
  public static final String studyTypeChapter = "4";// 章节练
  public static final String studyTypePattern = "5";// 模式练


  /**
   * 所属服务
   * 0、普通
   * 1、错题
   * 2、作业
   * 3.试卷
   */
  public int serviceType;

  public int submitWorkType;

  public String subjectID;

  public int analysisType;

  public String flowID;

  public int doType;

  public int tryDo;

  public int gotoIndex;

  public boolean isContinue;

  public String structureID;

  public int seeAnalyzeStatus;  //是否允许看解析，0可以，1不可以（不是试卷都传0）

  public String  paperFlowID;
  public String workID;
  public String  paperID;
  public String flowContentID;
  public String flowContentType;

  public String paperMold;//试卷类型  （0：随机生成试卷，1：回答问题 2:共享试卷）

  public String paperName;

  public String subjectName;

  /**
   * Declared as ArrayList rather than List, so the field's declared type is itself serializable.
   */
  public ArrayList<String> exerciseIDs;//传递题目id集合

  public String studentWorkID;
  // 今天过来试题还是这个科目下的所有试题
  public String today;

  public String paperType; // "1":适宜， "2":提高 "3"：容易

  public String studyType;
}
