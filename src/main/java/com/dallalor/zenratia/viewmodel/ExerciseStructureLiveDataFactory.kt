/*
 * Each invocation returns a new, empty MutableLiveData for one exercise structure entity.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.ExerciseStructureEntity

@Suppress("unused")
internal object ExerciseStructureLiveDataFactory : () -> MutableLiveData<ExerciseStructureEntity> {
    override fun invoke() = MutableLiveData<ExerciseStructureEntity>()
}
