/*
 * Stateless function object that creates an empty MutableLiveData for one OrderBean.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.bean.OrderBean

object OrderBeanLiveDataFactory : () -> MutableLiveData<OrderBean> {
    override fun invoke(): MutableLiveData<OrderBean> {
        return MutableLiveData()
    }
}
