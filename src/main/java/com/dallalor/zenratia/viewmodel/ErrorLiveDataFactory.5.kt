package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.LiveDataErrorBean

/**
 * Each call returns a new LiveData with a null value until set.
 */
object ErrorLiveDataFactory : () -> MutableLiveData<LiveDataErrorBean> {
    override fun invoke(): MutableLiveData<LiveDataErrorBean> {
        return MutableLiveData()
    }
}
