/*
 * Each invocation returns a fresh, empty MutableLiveData holding one ExerciseIntro for the
 * submitted-mistake result.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.ui.exercise.data.ExerciseIntro

object MistakeSubmittedLiveDataFactory : () -> MutableLiveData<ExerciseIntro> {
    override fun invoke(): MutableLiveData<ExerciseIntro> {
        return MutableLiveData()
    }
}
