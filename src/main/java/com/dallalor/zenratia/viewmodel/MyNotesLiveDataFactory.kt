/*
 * Returns a new, valueless MutableLiveData for a list of exercise notes on every call.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.bean.ExerciseNoteBean

object MyNotesLiveDataFactory : () -> MutableLiveData<ArrayList<ExerciseNoteBean>> {
    override fun invoke(): MutableLiveData<ArrayList<ExerciseNoteBean>> {
        return MutableLiveData()
    }
}
