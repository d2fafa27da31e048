/*
 * Each call returns a new, empty MutableLiveData for one page of teacher beans.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.ResponsePageList
import com.dallalor.zenratia.bean.TeacherBean

private object TeachersLiveDataInit : () -> MutableLiveData<ResponsePageList<TeacherBean>> by { MutableLiveData() }
