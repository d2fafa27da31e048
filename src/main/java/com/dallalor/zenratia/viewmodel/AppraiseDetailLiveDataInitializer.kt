/*
 * Returns a new, valueless MutableLiveData for appraise detail entities on each invoke, matching
 * the () -> T shape that lazy expects.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.AppraiseDetailEntity

/**
 * 用于初始化评价详情的数据流
 */
internal object AppraiseDetailLiveDataInitializer :
    Function0<MutableLiveData<AppraiseDetailEntity>> {
    override fun invoke(): MutableLiveData<AppraiseDetailEntity> {
        return MutableLiveData()
    }
}
