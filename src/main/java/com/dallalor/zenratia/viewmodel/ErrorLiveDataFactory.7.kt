package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.LiveDataErrorBean

/**
 * Returns a new MutableLiveData on every call, with no value set.
 */
private object ErrorLiveDataFactory : () -> MutableLiveData<LiveDataErrorBean> {
    override fun invoke(): MutableLiveData<LiveDataErrorBean> = MutableLiveData()
}
