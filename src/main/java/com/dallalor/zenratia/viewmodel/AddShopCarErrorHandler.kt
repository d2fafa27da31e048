/*
 * Handles a Throwable by posting it to the view model's errorLiveData tagged "addShopCar", then
 * showing a no-network or server-error toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean

class AddShopCarErrorHandler(private val viewModel: ProductsViewModel) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        viewModel.errorLiveData.value = LiveDataErrorBean("addShopCar", it)
        ToastUtil.showNoNetOrServerErrorToast()
    }
}
