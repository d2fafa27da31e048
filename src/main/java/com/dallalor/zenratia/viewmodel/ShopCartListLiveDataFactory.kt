/*
 * Builds a new MutableLiveData for a page of OrderProductBean items; each call returns a separate
 * instance that starts empty.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.bean.OrderProductBean
import com.dallalor.zenratia.entity.PageDataEntity

internal object ShopCartListLiveDataFactory :
    () -> MutableLiveData<PageDataEntity<OrderProductBean>> {

    override fun invoke() = MutableLiveData<PageDataEntity<OrderProductBean>>()
}
