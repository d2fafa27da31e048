/*
 * Each invocation returns a fresh MutableLiveData for a list of ExerciseIntro items, empty until a
 * loader sets it.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.ui.exercise.data.ExerciseIntro

import java.util.ArrayList

object MistakesIntroListLiveDataFactory : () -> MutableLiveData<ArrayList<ExerciseIntro>> {
    override fun invoke(): MutableLiveData<ArrayList<ExerciseIntro>> {
        return MutableLiveData()
    }
}
