/*
 * Calls modifyPwd with the given params. Success posts the response data to modifyPwdLiveData,
 * then toasts a fixed success message. Rejection toasts only the server message and posts an error
 * tagged modifyPwd.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean

class ModifyPwdBlock(
    private val model: LoginViewModel,
    private val params: HashMap<String, String>
) : suspend () -> Unit {

    override suspend fun invoke() {
        val respEntity = model.loginRepository.modifyPwd(params)
        if (respEntity.isSuccess()) {
            try {
                model.modifyPwdLiveData.value = respEntity.data
                // Reached only if the post above did not throw.
                ToastUtil.showToastShort("修改成功")
            } catch (e: Exception) {
                model.processRuntimeException(e)
            }
        } else {
            ToastUtil.showToastShort(respEntity.message)
            model.errorLiveData.value = LiveDataErrorBean("modifyPwd", respEntity)
        }
    }
}
