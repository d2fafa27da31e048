/*
 * Loads a page of recommended products and posts it to recommendProdsLiveData; failures, and pages
 * whose inner list is null or empty, go to errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal suspend fun recommendProdsFetch(model: ProductsViewModel, proj: String, area: String, page: Int, size: Int) =
    model.run {
        val resp = repository.getRecommendProdList(proj, area, page, size)
        // If resp.data is null, the safe call makes it count as empty.
        if (resp.isSuccess && !resp.data?.data.isNullOrEmpty()) {
            try {
                recommendProdsLiveData.value = resp.data
            } catch (e: Exception) {
                model.processRuntimeException(e)
            }
        } else {
            errorLiveData.value = LiveDataErrorBean("getHomeRecommendProds", resp)
        }
    }
