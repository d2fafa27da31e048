package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.LiveDataErrorBean

object ErrorLiveDataFactory : () -> MutableLiveData<LiveDataErrorBean> {
    /**
     * Fresh error holder per call. It is unset, so nothing fires initially.
     */
    override fun invoke() = MutableLiveData<LiveDataErrorBean>()
}
