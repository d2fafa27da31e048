/*
 * Returns a fresh MutableLiveData for a list of exercise items on every call, holding no value
 * yet.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.entity.ExerciseItemBean

object PaperQuestionsLiveDataFactory : () -> MutableLiveData<ArrayList<ExerciseItemBean>> {
    override fun invoke(): MutableLiveData<ArrayList<ExerciseItemBean>> {
        return MutableLiveData()
    }
}
