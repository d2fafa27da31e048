/*
 * Error callback that posts the given Throwable to errorLiveData under the tag "getTeacherHeader"
 * for observers to handle.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

class ProductsViewModelGetTeacherHeaderError(private val model: ProductsViewModel) : Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) {
        model.errorLiveData.value = LiveDataErrorBean("getTeacherHeader", it)
    }
}
