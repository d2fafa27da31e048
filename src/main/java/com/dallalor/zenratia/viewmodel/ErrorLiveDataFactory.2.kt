package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.LiveDataErrorBean

/**
 * Holder for error beans; each bean's tag names the request that failed.
 */
internal object ErrorLiveDataFactory : () -> MutableLiveData<LiveDataErrorBean> {
    override fun invoke(): MutableLiveData<LiveDataErrorBean> {
        return MutableLiveData()
    }
}
