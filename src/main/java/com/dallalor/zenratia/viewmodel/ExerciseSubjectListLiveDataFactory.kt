/*
 * Each invoke creates a new MutableLiveData holding an ArrayList of ExerciseSubjectInfo, as a
 * no-argument initializer.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.ExerciseSubjectInfo

internal object ExerciseSubjectListLiveDataFactory :
    Function0<MutableLiveData<ArrayList<ExerciseSubjectInfo>>> {
    override fun invoke(): MutableLiveData<ArrayList<ExerciseSubjectInfo>> {
        // Starts with no list rather than an empty list, so observers are not called until a list
        // is posted.
        return MutableLiveData<ArrayList<ExerciseSubjectInfo>>()
    }
}
