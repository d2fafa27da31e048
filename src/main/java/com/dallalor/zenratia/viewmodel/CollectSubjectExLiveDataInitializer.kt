/*
 * Hands out a new, valueless MutableLiveData for a single collected exercise subject on every
 * invoke, fitting the () -> T shape of lazy.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.ExerciseCollectSubjectEntity

/**
 * 用于初始化单个收藏题目的数据流
 */
internal object CollectSubjectExLiveDataInitializer :
    Function0<MutableLiveData<ExerciseCollectSubjectEntity>> {

    override fun invoke(): MutableLiveData<ExerciseCollectSubjectEntity> {
        return MutableLiveData()
    }
}
