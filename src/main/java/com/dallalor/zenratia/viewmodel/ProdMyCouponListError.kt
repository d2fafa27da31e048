/*
 * Posts any throwable from the coupon-list request to errorLiveData, tagged "getProdCouponList" so
 * observers know which request failed.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

/**
 * @see ProductsViewModel.getProdMyCouponList
 */

internal class ProdMyCouponListError(private val model: ProductsViewModel) :
    (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        model.errorLiveData.value = LiveDataErrorBean("getProdCouponList", throwable)
    }
}
