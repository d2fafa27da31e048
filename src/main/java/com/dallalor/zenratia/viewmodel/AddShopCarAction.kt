/*
 * Sends an add-to-cart request through the view model's repository. Success publishes the spec id
 * and refreshes user data counts; failure posts an "addShopCar" error and shows the response
 * message.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.entity.req.ReqAddShopCarBean
import com.dallalor.zenratia.util.AppUtil

class AddShopCarAction(
    private val viewModel: ProductsViewModel,
    private val bean: ReqAddShopCarBean,
    private val specId: String
) {

    suspend operator fun invoke() {
        val result = viewModel.repository.addShopCar(bean)
        if (result.isSuccess) {
            try {
                // LiveData.setValue throws when called off the main thread. Catching it here lets
                // the count refresh and success toast still run.
                viewModel.addShopCarLiveData.value = specId
            } catch (e: Exception) {
                viewModel.processRuntimeException(e)
            }
            NetDataManager.getUserDataCount()
            ToastUtil.showToastShort("操作成功")
        } else {
            viewModel.errorLiveData.value = LiveDataErrorBean("addShopCar", result)
            AppUtil.showRespMsgAndCode(result)
        }
    }

}
