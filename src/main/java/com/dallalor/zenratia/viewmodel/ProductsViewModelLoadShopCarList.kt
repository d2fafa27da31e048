/*
 * Fetches one page of the shopping cart list and posts the whole page entity to
 * shopCartListLiveData, or posts the response to errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.data.PAGE_SIZE

suspend fun ProductsViewModel.loadShopCarList(page: Int) {
    val response =
        repository.getShopCarList(page, PAGE_SIZE)
    val pageData = response.data
    // An empty page counts as failure, so a page past the end reaches errorLiveData instead of
    // shopCartListLiveData.
    if (response.isSuccess && pageData != null && pageData.data!=null && pageData.data.isNotEmpty()) {
        try {
            shopCartListLiveData.value = response.data!!
        } catch (e: Exception) {
            processRuntimeException(e, "getShopCarList", "page:$page,size:20")
        }
    }else{
        errorLiveData.value = LiveDataErrorBean("getShopCarList",response)
    }
}
