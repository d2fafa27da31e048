/*
 * Fetches the coupons for one spec and posts them to prodMyCouponListLiveData, or posts the
 * response to errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

/**
 * @see ProductsViewModel.getProdMyCouponList
 */

internal suspend fun prodMyCouponListFetch(model: ProductsViewModel, specID: String) = model.run {
    val resp = repository.getProdCouponList(specID)
    // An empty list counts as a failure, so observers never receive an empty coupon list.
    if (resp.isSuccess && !resp.data.isNullOrEmpty()) {
        resp.data?.forEach { c ->
            c.prodSpecID = specID
            c.isGet = 1
        }
        prodMyCouponListLiveData.value = resp.data
    } else {
        errorLiveData.value = LiveDataErrorBean("getProdCouponList", resp)
    }
}
