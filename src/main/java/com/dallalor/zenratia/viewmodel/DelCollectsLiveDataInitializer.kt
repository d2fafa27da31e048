/*
 * Creates a new, empty MutableLiveData holding a list of strings each time it is invoked.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

/**
 * 用于初始化批量删除收藏的数据流
 */
internal object DelCollectsLiveDataInitializer :
    Function0<MutableLiveData<ArrayList<String>>> {
    override fun invoke(): MutableLiveData<ArrayList<String>> {
        return  MutableLiveData()
    }
}
