package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.LiveDataErrorBean

//错误信息liveData
/**
 * Each call returns a new, empty MutableLiveData; observers receive nothing until a value is set.
 * Each bean's tag names the request that failed.
 */
@Suppress("unused")
internal object ErrorLiveDataFactory : () -> MutableLiveData<LiveDataErrorBean> {
    override fun invoke() = MutableLiveData<LiveDataErrorBean>()
}
