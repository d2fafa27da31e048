/*
 * Error callback that posts the given Throwable to the view model's errorLiveData, tagged
 * "getSchools".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

class ProductsViewModelGetSchoolsError(private val model: ProductsViewModel) :
    Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) {
        model.errorLiveData.value = LiveDataErrorBean("getSchools", it)
    }

}
