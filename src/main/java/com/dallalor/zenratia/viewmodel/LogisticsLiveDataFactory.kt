/*
 * Function object that creates an empty MutableLiveData for a list of OrderLogisticsBean entries,
 * holding no state.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.entity.OrderLogisticsBean

import java.util.ArrayList

object LogisticsLiveDataFactory : () -> MutableLiveData<ArrayList<OrderLogisticsBean>> {
    override fun invoke(): MutableLiveData<ArrayList<OrderLogisticsBean>> {
        return MutableLiveData()
    }
}
