/*
 * Fetches one page of group-buy entries for an activity and product, posting only the inner list
 * to ungroupListLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.data.PAGE_SIZE

suspend fun ProductsViewModel.loadUnGroupBuyList(actId: String,prodId:String,page: Int) {
    val response =
        repository.getProdGroupBuyList(actId,prodId,page, PAGE_SIZE)
    val pageData = response.data
    // A null or empty list is treated as failure and sent to errorLiveData tagged
    // "getUnGroupBuyList".
    if (response.isSuccess && pageData != null && pageData.data!=null && pageData.data.isNotEmpty()) {
        try {
            ungroupListLiveData.value = response.data!!.data!!
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    }else{
        errorLiveData.value = LiveDataErrorBean("getUnGroupBuyList",response)
    }
}
