/*
 * Acts as a factory that returns a fresh MutableLiveData for a list of VideoExerciseBean items,
 * with no value set, per call.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.VideoExerciseBean

internal object VideoPointExercisesLiveDataFactory : () -> MutableLiveData<ArrayList<VideoExerciseBean>> {

    override fun invoke() = MutableLiveData<ArrayList<VideoExerciseBean>>()
}
