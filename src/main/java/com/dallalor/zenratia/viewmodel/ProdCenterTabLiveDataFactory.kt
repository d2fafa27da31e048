/*
 * Produces a new, empty MutableLiveData carrying an ArrayList of DataBean on each invocation.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.bean.DataBean

internal object ProdCenterTabLiveDataFactory : () -> MutableLiveData<ArrayList<DataBean>> {

    override fun invoke() = MutableLiveData<ArrayList<DataBean>>()
}
