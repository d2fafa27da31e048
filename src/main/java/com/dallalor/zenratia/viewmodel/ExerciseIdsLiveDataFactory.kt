/*
 * Each invocation returns a new, empty MutableLiveData for a list of strings.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

@Suppress("unused")
internal object ExerciseIdsLiveDataFactory : () -> MutableLiveData<ArrayList<String>> {
    override fun invoke() = MutableLiveData<ArrayList<String>>()
}
