/*
 * Each invoke creates a new, valueless MutableLiveData<String>, as a no-argument initializer for a
 * text value.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

internal object ExerciseDailyDaysLiveDataFactory : Function0<MutableLiveData<String>> {
    override fun invoke(): MutableLiveData<String> {
        return MutableLiveData()
    }
}
