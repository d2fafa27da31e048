/*
 * Loads one page of the integral product list and routes it by recommend. Hot and regular lists
 * therefore publish to separate LiveData and can load independently. A non-success response posts
 * an error whose tag matches the one IntegralProductListErrorHandler builds for the same
 * recommend.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.data.PAGE_SIZE

internal class IntegralProductListLoader(
    private val viewModel: ProductsViewModel,
    private val page: Int,
    private val recommend: String,
    private val priceSort: String
) {
    suspend operator fun invoke() {
        // Page size is fixed at 20
        val response =
            viewModel.repository.getIntegralProductList(page, PAGE_SIZE, recommend ?: "", priceSort ?: "")
        if (response.isSuccess()) {
            try {
                // Only the exact string "1" selects the hot list; for example "0" or "2" fills
                // scoreGoodsLiveData.
                if ("1" == recommend) {
                    viewModel.scoreHotGoodsLiveData.value = response.data
                } else {
                    viewModel.scoreGoodsLiveData.value = response.data
                }
            } catch (e: Exception) {
                viewModel.processRuntimeException(e)
            }
        } else {
            // For recommend "1" the tag is "getIntegralProductList1", which lets observers tell
            // which list failed.
            viewModel.errorLiveData.value = LiveDataErrorBean("getIntegralProductList" + recommend, response)
        }
    }
}
