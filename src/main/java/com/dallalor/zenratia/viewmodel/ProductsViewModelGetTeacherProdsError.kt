/*
 * Error callback that first shows an error toast for the Throwable, then posts it to errorLiveData
 * tagged "getTeacherProds".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

class ProductsViewModelGetTeacherProdsError(private val model: ProductsViewModel) :
    Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) {
        model.showErrorToast(it)
        model.errorLiveData.value = LiveDataErrorBean("getTeacherProds", it)
    }

}
