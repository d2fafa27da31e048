/*
 * Posts a thrown tab-request error to errorLiveData, tagged getProdCenterTab, without showing any
 * toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

class GetProdCenterTabOnError(private val viewModel: ProductsViewModel) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        viewModel.errorLiveData.value = LiveDataErrorBean("getProdCenterTab", error)
    }
}
