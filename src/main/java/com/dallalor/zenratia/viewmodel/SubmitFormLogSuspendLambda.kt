/*
 * Submits a form given as a mutable map through the repository. On success it shows a toast, fixes
 * up the record ID, posts a "form_submit" event with the map and then sends the response data to
 * formSubmitLiveData. The ID step runs before the event, so subscribers receive the logID the
 * server issued. A server-side failure shows its message as a toast and goes to errorLiveData as
 * "submitForm". Exceptions on the success path go to processRuntimeException.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import org.greenrobot.eventbus.EventBus
import java.util.HashMap

class SubmitFormLogSuspendLambda(private val viewModel: UserViewModel, private val params: HashMap<String, Any>) {
    suspend operator fun invoke() {
        val result = viewModel.userRepository.submitForm(params)
        if (result.isSuccess) {
            try {
                ToastUtil.showToastShort("提交成功")
                // A logID that is absent or is not a String reads as null, so it is treated as
                // missing.
                val logID = params["logID"] as? String
                // A missing or "0" local record ID is replaced by the one the server returned
                if (logID.isNullOrEmpty() || logID == "0") {
                    val logIDNew = result.data?.logID
                    if (logIDNew != null && logIDNew.isNotEmpty()) {
                        LogUtil.writeDebug("更改本地记录ID")
                        params["logID"] = logIDNew
                    }
                }
                EventBus.getDefault()
                    .post(
                        EventEntity(
                            "form_submit",
                            params
                        )
                    )
                viewModel.formSubmitLiveData.value = result.data
            } catch (ex: Exception) {
                viewModel.processRuntimeException(ex)
            }
        } else {
            ToastUtil.showToastShort(result.message)
            viewModel.errorLiveData.value = LiveDataErrorBean(
                "submitForm",
                result
            )
        }
    }
}
