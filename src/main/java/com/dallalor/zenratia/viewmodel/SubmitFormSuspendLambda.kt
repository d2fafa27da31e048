/*
 * Submits a form given as JSON through the repository. On success it sends the response data to
 * formSubmitLiveData and then shows a toast. On failure it shows the server message as a toast and
 * reports the result as "submitForm". Unlike the map version, it posts no event and catches no
 * exceptions.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import org.json.JSONObject

class SubmitFormSuspendLambda(private val viewModel: UserViewModel, private val params: JSONObject) {
    suspend operator fun invoke() {
        val result = viewModel.userRepository.submitForm(params)
        if (result.isSuccess) {
            viewModel.formSubmitLiveData.value = result.data
            ToastUtil.showToastShort("提交成功")
        } else {
            ToastUtil.showToastShort(result.message)
            viewModel.errorLiveData.value = LiveDataErrorBean(
                "submitForm",
                result
            )
        }
    }
}
