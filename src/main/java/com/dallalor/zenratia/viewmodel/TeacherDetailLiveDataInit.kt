/*
 * Each call returns a new, empty MutableLiveData for teacher detail beans.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.TeacherDetailBean

private object TeacherDetailLiveDataInit : () -> MutableLiveData<TeacherDetailBean> by { MutableLiveData() }
