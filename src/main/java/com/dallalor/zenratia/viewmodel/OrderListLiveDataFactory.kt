/*
 * Function object that creates an empty MutableLiveData for a PageDataEntity of OrderBean items,
 * holding no state.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.bean.OrderBean
import com.dallalor.zenratia.entity.PageDataEntity

object OrderListLiveDataFactory : () -> MutableLiveData<PageDataEntity<OrderBean>> {
    override fun invoke(): MutableLiveData<PageDataEntity<OrderBean>> {
        return MutableLiveData()
    }
}
