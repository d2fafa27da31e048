/*
 * Function object that posts any Throwable to the view model's errorLiveData under the
 * "getUserGiftDetail" tag, without showing a toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class UserGiftDetailErrorHandler(private val viewModel: ProductsViewModel) :
    (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        viewModel.errorLiveData.value = LiveDataErrorBean("getUserGiftDetail", it)
    }
}
