/*
 * Each call returns a new, empty MutableLiveData for one page of study search results.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.ResponsePageList
import com.dallalor.zenratia.bean.StudyBean

private object SearchStudysLiveDataInit : () -> MutableLiveData<ResponsePageList<StudyBean>> by { MutableLiveData() }
