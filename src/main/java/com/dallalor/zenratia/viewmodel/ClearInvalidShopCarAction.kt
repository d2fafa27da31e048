/*
 * Asks the repository to clear invalid cart entries. Success posts the result to
 * clearInvalidCartLiveData; failure shows the response message and posts a "clearInvalidShopCar"
 * error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

class ClearInvalidShopCarAction(private val viewModel: ProductsViewModel) {

    suspend operator fun invoke() {
        val result = viewModel.repository.clearInvalidShopCar()
        if (result.isSuccess) {
            try {
                // The whole result object is posted here, not an id, and setValue exceptions go to
                // processRuntimeException.
                viewModel.clearInvalidCartLiveData.value = result
            } catch (e: Exception) {
                viewModel.processRuntimeException(e)
            }
        } else {
            AppUtil.showRespMsgAndCode(result)
            viewModel.errorLiveData.value =
                LiveDataErrorBean("clearInvalidShopCar", result)
        }
    }
}
