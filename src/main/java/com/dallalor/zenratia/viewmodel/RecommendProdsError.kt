/*
 * Posts any throwable from the recommended-products request to errorLiveData, tagged
 * "getHomeRecommendProds".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class RecommendProdsError(private val model: ProductsViewModel) :
    (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        model.errorLiveData.value = LiveDataErrorBean("getHomeRecommendProds", throwable)
    }
}
