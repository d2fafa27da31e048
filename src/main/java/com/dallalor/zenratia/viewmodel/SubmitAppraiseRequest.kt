/*
 * Submits an appraisal and branches on the response's isSuccess flag, reporting through toasts and
 * LiveData, and on success through an EventBus event.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.ReqAppraiseBean
import org.greenrobot.eventbus.EventBus

suspend fun ProductViewModel.submitAppraiseRequest(bean: ReqAppraiseBean) {
    val data = repository.submitAppraise(bean)
    if (data.isSuccess) {
        ToastUtil.showToastShort("评价成功")
        submitAppraiseLiveData.value = data
        // Posted after the LiveData update, under the appraise_success key with the submitted bean
        // as payload.
        EventBus.getDefault().post(EventEntity("appraise_success", bean))
    } else {
        ToastUtil.showToastShort(data.msg)
        errorLiveData.value = data.msg
    }
}
