/*
 * Each invocation returns a fresh MutableLiveData for mistake-statistics entities, holding no
 * value until one is set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.entity.ExerciseMistakeStatisticsEntity

object MistakeStatisticsLiveDataFactory : () -> MutableLiveData<ExerciseMistakeStatisticsEntity> {
    override fun invoke(): MutableLiveData<ExerciseMistakeStatisticsEntity> {
        return MutableLiveData()
    }
}
