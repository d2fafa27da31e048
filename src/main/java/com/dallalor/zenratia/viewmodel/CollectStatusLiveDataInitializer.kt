/*
 * Supplies a new MutableLiveData of data status entities on each invoke; it holds no value until
 * one is set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.DataStatusEntity

/**
 * 用于初始化获取收藏状态的数据流
 */
internal object CollectStatusLiveDataInitializer :
    Function0<MutableLiveData<DataStatusEntity>> {
    override fun invoke(): MutableLiveData<DataStatusEntity> {
        return MutableLiveData()
    }
}
