/*
 * Builds a new, empty MutableLiveData for an ArrayList of CouponBean each time it is invoked.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.bean.CouponBean

internal object ProdMyCouponListLiveDataFactory : () -> MutableLiveData<ArrayList<CouponBean>> {

    override fun invoke() = MutableLiveData<ArrayList<CouponBean>>()
}
