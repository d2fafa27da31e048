package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

suspend fun ProductsViewModel.loadUnGroupBuyList(actId: String,prodId:String,page: Int) {
    val respArrDataEntityBaseEntity =
        repository.getProdGroupBuyList(actId,prodId,page, 20)
    val d = respArrDataEntityBaseEntity.data
    // Only a non-empty list is posted; a missing or empty one is reported as a getUnGroupBuyList
    // error.
    if (respArrDataEntityBaseEntity.isSuccess && d != null && d.data!=null && d.data.isNotEmpty()) {
        try {
            // The inner list is posted, not the page wrapper.
            ungroupListLiveData.value = respArrDataEntityBaseEntity.data!!.data!!
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    }else{
        errorLiveData.value = LiveDataErrorBean("getUnGroupBuyList",respArrDataEntityBaseEntity)
    }
}
