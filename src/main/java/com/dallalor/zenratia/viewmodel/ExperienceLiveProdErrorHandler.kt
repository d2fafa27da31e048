/*
 * Posts any thrown failure from the experience live product request to errorLiveData, tagged
 * getExperienceLiveProd.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class ExperienceLiveProdErrorHandler(private val viewModel: ProductsViewModel) :
    (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.errorLiveData.value =
            LiveDataErrorBean("getExperienceLiveProd", it)
    }

}
