/*
 * Calls resetPwdByCode with the given params. Success posts the response data to
 * resetPwdByCodeLiveData with no toast. Rejection toasts the server message and posts an error
 * tagged resetPwdByCode.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean

class ResetPwdByCodeBlock(
    private val model: LoginViewModel,
    private val params: HashMap<String, String>
) : suspend () -> Unit {

    override suspend fun invoke() {
        val respEntity = model.loginRepository.resetPwdByCode(params)
        if (respEntity.isSuccess()) {
            try {
                model.resetPwdByCodeLiveData.value = respEntity.data
            } catch (e: Exception) {
                model.processRuntimeException(e)
            }
        } else {
            ToastUtil.showToastShort(respEntity.message)
            model.errorLiveData.value = LiveDataErrorBean("resetPwdByCode", respEntity)
        }
    }
}
