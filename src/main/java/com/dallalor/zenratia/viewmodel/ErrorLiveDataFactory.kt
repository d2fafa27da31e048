package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.LiveDataErrorBean

/**
 * Each call returns a new, empty MutableLiveData; observers receive nothing until a value is set.
 */
@Suppress("unused")
internal object ErrorLiveDataFactory : () -> MutableLiveData<LiveDataErrorBean> {
    override fun invoke() = MutableLiveData<LiveDataErrorBean>()
}
