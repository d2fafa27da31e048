/*
 * A factory function object giving a fresh MutableLiveData for KaoShiInfoBean.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.bean.KaoShiInfoBean

internal object KaoShiInfoLiveDataProvider : () -> MutableLiveData<KaoShiInfoBean> {
    /**
     * The instance starts with no value, so nothing is emitted until one is set.
     */
    override fun invoke(): MutableLiveData<KaoShiInfoBean> {
        return MutableLiveData()
    }
}
