/*
 * Returns a new MutableLiveData for the appraise label list on each invoke; it holds no list until
 * something sets one.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.DataBean

/**
 * 用于初始化评价标签的数据流
 */
internal object AppraiseLabelsLiveDataInitializer : Function0<MutableLiveData<ArrayList<DataBean>>> {
    override fun invoke(): MutableLiveData<ArrayList<DataBean>> {
        return MutableLiveData()
    }
}
