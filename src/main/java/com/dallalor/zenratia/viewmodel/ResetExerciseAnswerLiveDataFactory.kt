/*
 * Each invocation returns a fresh, untyped MutableLiveData for reset-answer results.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

object ResetExerciseAnswerLiveDataFactory : () -> MutableLiveData<Any> {
    override fun invoke(): MutableLiveData<Any> {
        return MutableLiveData()
    }
}
