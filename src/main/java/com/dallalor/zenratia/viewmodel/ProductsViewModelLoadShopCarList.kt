package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

suspend fun ProductsViewModel.loadShopCarList(page: Int) {
    // Page size is fixed at 20, and the error context string repeats it.
    val respArrDataEntityBaseEntity =
        repository.getShopCarList(page, 20)
    val d = respArrDataEntityBaseEntity.data
    // A missing or empty page counts as a failure, so it goes to errorLiveData instead.
    if (respArrDataEntityBaseEntity.isSuccess && d != null && d.data!=null && d.data.isNotEmpty()) {
        try {
            shopCartListLiveData.value = respArrDataEntityBaseEntity.data!!
        } catch (e: Exception) {
            processRuntimeException(e, "getShopCarList", "page:$page,size:20")
        }
    }else{
        errorLiveData.value = LiveDataErrorBean("getShopCarList",respArrDataEntityBaseEntity)
    }
}
