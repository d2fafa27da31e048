/*
 * Sends an appraisal request through the view model's repository and routes the result. On success
 * it shows a toast, stores the result in submitAppraiseLiveData and posts an "appraise_success"
 * event that carries the original request. On failure it shows the server message as a toast and
 * reports the result on errorLiveData, tagged "submitAppraise".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.req.ReqSubmitAppraiseBean
import org.greenrobot.eventbus.EventBus

class SubmitAppraiseSuspendLambda(private val viewModel: UserViewModel, private val params: ReqSubmitAppraiseBean) {
    suspend operator fun invoke() {
        val result = viewModel.userRepository.submitAppraise(params)
        if (result.isSuccess) {
            try {
                ToastUtil.showToastShort("评价成功")
                // Assigning LiveData.value requires the main thread, so this lambda must resume on
                // it.
                viewModel.submitAppraiseLiveData.value = result
                EventBus.getDefault()
                    .post(
                        EventEntity(
                            "appraise_success",
                            params
                        )
                    )
            } catch (ex: java.lang.Exception) {
                // An exception thrown while notifying observers or event subscribers is passed to
                // the view model's handler instead of leaving this method.
                viewModel.processRuntimeException(ex)
            }
        } else {
            ToastUtil.showToastShort(result.message)
            viewModel.errorLiveData.value = LiveDataErrorBean(
                "submitAppraise",
                result
            )
        }
    }
}
