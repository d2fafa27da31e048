/*
 * Each invocation returns a new, empty LiveData for a list of product filters; the object keeps no
 * state.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.bean.ProductFilterBean

object ProdFilterLiveDataFactory : () -> MutableLiveData<ArrayList<ProductFilterBean>> {
    override
    fun invoke(): MutableLiveData<ArrayList<ProductFilterBean>> {
        return MutableLiveData()
    }
}
