package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.LiveDataErrorBean

internal object ErrorLiveDataFactory : () -> MutableLiveData<LiveDataErrorBean> {
    /**
     * Each call returns a new, empty holder for LiveDataErrorBean values.
     */
    override fun invoke(): MutableLiveData<LiveDataErrorBean> {
        return MutableLiveData()
    }
}
