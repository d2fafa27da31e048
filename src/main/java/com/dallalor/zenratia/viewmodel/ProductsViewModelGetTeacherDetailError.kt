/*
 * Error callback that wraps the Throwable in a LiveDataErrorBean tagged "getTeacherDetail" and
 * posts it to errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

class ProductsViewModelGetTeacherDetailError(private val model: ProductsViewModel) :
    Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) {
        model.errorLiveData.value = LiveDataErrorBean("getTeacherDetail", it)
    }
}
