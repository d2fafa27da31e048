/*
 * Acts as a no-argument function that creates a new, empty MutableLiveData for a list of
 * AppraiseLabelBean items on every call.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.bean.AppraiseLabelBean

import java.util.ArrayList

internal object AppraiseLabelsLiveDataFactory :
    () -> MutableLiveData<ArrayList<AppraiseLabelBean>> {
    override fun invoke(): MutableLiveData<ArrayList<AppraiseLabelBean>> {
        return MutableLiveData()
    }
}
