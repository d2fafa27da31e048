/*
 * Same flow as productListFetch, but the request is built from separate project, area, tab, sort
 * and page values with a fixed PAGE_SIZE.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.data.PAGE_SIZE
import com.dallalor.zenratia.entity.PageDataEntity

/**
 * @see ProductsViewModel.getProductList
 */

internal suspend fun productListParamsFetch(
    model: ProductsViewModel,
    proj: String,
    area: String,
    tab: String,
    sort: String,
    page: Int
) = model.run {
    val resp = repository.getProductList(proj, area, tab, sort, page, PAGE_SIZE)
    if (resp.isSuccess) {
        try {
            // A missing page or list is replaced with an empty one, so success always posts a
            // non-null list.
            if (resp.data == null) {
                resp.data = PageDataEntity()
            }
            if (resp.data?.data == null) {
                resp.data?.data = arrayListOf()
            }
            // Here the page is tagged with tab rather than with a category.
            resp.data?.type = tab
            prodsLiveData.value = resp.data
        } catch (e: Exception) {
            model.processRuntimeException(e)
        }
    } else {
        errorLiveData.value = LiveDataErrorBean("getProductList", resp)
    }
}
