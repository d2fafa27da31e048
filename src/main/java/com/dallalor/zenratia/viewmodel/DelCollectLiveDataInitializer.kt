/*
 * Returns a new, empty String MutableLiveData on each invoke, holding nothing until a value is
 * set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

/**
 * 用于初始化删除单个收藏的数据流
 */
internal object DelCollectLiveDataInitializer : Function0<MutableLiveData<String>> {
    override fun invoke(): MutableLiveData<String>  {
        return MutableLiveData()
    }
}
