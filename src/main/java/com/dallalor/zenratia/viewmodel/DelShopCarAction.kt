/*
 * Sends a cart-deletion request built from a ReqAddShopCarBean. On success, the caller-supplied
 * ids list, not anything from the server result, is posted to deleteCartLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.req.ReqAddShopCarBean
import com.dallalor.zenratia.util.AppUtil

class DelShopCarAction(
    private val viewModel: ProductsViewModel,
    private val bean: ReqAddShopCarBean,
    private val ids: ArrayList<String>
) {

    suspend operator fun invoke() {
        val result = viewModel.repository.delShopCar(bean)
        if (result.isSuccess) {
            try {
                viewModel.deleteCartLiveData.value = ids
            } catch (e: Exception) {
                viewModel.processRuntimeException(e)
            }
        } else {
            // Failure shows the response message first, then posts a "delShopCar" error.
            AppUtil.showRespMsgAndCode(result)
            viewModel.errorLiveData.value = LiveDataErrorBean("delShopCar", result)
        }
    }

}
