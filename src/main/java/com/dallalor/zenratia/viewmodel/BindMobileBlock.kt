/*
 * Sends the bind-mobile params through the model's login repository; a successful response goes to
 * bindTelLiveData, while a failure toasts its message and posts a "bindMobile" error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class BindMobileBlock(private val model: LoginViewModel,
                           private val params: HashMap<String, String>) {

    suspend operator fun invoke() {
        val respEntity = model.loginRepository.bindMobile(params)
        if (respEntity.isSuccess) {
            try {
                model.bindTelLiveData.value = respEntity
            } catch (e: Exception) {
                // Setting a LiveData value must happen on the main thread; any exception from
                // posting goes to processRuntimeException instead of leaving invoke.
                model.processRuntimeException(e)
            }
        } else {
            //绑定失败统一吐司错误信息
            ToastUtil.showToastShort(respEntity.message)
            model.errorLiveData.value = LiveDataErrorBean("bindMobile", respEntity)
        }
    }
}
