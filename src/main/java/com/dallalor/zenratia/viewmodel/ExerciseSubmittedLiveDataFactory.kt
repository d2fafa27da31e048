/*
 * Each invoke creates a new, valueless MutableLiveData<ExerciseIntro>, as a no-argument
 * initializer.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.ui.exercise.data.ExerciseIntro

internal object ExerciseSubmittedLiveDataFactory : Function0<MutableLiveData<ExerciseIntro>> {
    override fun invoke(): MutableLiveData<ExerciseIntro> {
        // No initial value is set, so observers wait for the first posted ExerciseIntro.
        return MutableLiveData<ExerciseIntro>()
    }
}
