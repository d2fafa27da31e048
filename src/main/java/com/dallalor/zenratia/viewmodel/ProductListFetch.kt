/*
 * Fetches a page of products described by a ReqProdsBean and posts it to prodsLiveData, or posts
 * the failed response to errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.PageDataEntity
import com.dallalor.zenratia.entity.req.ReqProdsBean

/**
 * @see ProductsViewModel.getProductList
 */

internal suspend fun productListFetch(model: ProductsViewModel, bean: ReqProdsBean) = model.run {
    val resp = repository.getProductList(bean)
    if (resp.isSuccess) {
        try {
            // A successful response with no body still yields an empty page, so observers always
            // receive a non-null list on success.
            if (resp.data == null) {
                resp.data = PageDataEntity()
            }
            if (resp.data?.data == null) {
                resp.data?.data = arrayListOf()
            }
            // Tags the page with its category.
            resp.data?.type = bean.categoryID
            prodsLiveData.value = resp.data
        } catch (e: Exception) {
            model.processRuntimeException(e)
        }
    } else {
        errorLiveData.value = LiveDataErrorBean("getProductList", resp)
    }
}
