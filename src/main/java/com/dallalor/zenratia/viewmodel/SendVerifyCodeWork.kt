/*
 * Requests a verification code; success sends the response data to sendVCodeLiveData and toasts by
 * mode, failure shows the entity through AppUtil.showRespMsgAndCode and posts it to errorLiveData
 * as sendVerifyCode.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

internal suspend fun LoginViewModel.sendVerifyCodeWork(params: HashMap<String, String>, mode: String) {
    val entity = loginRepository.sendVerifyCode(params)

    if (entity.isSuccess) {
        try {
            sendVCodeLiveData.value = entity.data
            // mode "2" means the code is delivered by a voice call instead of SMS
            if (mode == "2") {
                ToastUtil.showToastShort("操作成功，请注意接听电话")
            } else {
                ToastUtil.showToastShort("操作成功，请注意接收短信")
            }
        } catch (e: Exception) {
            // Failures while posting or toasting land here, not in errorLiveData.
            processRuntimeException(e)
        }
    } else {
        AppUtil.showRespMsgAndCode(entity)
        errorLiveData.value = LiveDataErrorBean("sendVerifyCode", entity)
    }
}
