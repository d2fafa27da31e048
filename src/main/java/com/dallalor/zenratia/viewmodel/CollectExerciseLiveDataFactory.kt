/*
 * Each invocation creates a fresh, empty MutableLiveData for a list of PaperGroupBean groups.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.bean.PaperGroupBean

import java.util.ArrayList

internal object CollectExerciseLiveDataFactory :
    () -> MutableLiveData<ArrayList<PaperGroupBean>> {
    override fun invoke(): MutableLiveData<ArrayList<PaperGroupBean>> {
        return MutableLiveData()
    }
}
