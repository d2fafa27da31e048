/*
 * Holds a study-process status string together with an Activity reference.
 */
package com.dallalor.zenratia.data;

import android.app.Activity;

public class StudyStatusEntity {

    public String status; // 学习过程状态
    public Activity activity;
}
