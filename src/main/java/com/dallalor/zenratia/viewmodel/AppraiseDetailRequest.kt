/*
 * Loads appraisal detail from the repository. On success the data goes to appraiseDetailLiveData.
 * Otherwise the server message is toasted and the whole response is posted to errorLiveData as
 * "getAppraiseDetail".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.req.ReqSubmitAppraiseBean

suspend fun UserViewModel.appraiseDetailRequest(bean: ReqSubmitAppraiseBean) {
    // Only the publish step below is guarded, so an exception from getAppraiseDetail reaches the
    // caller.
    val entity = userRepository.getAppraiseDetail(bean)
    if (entity.isSuccess()) {
        try {
            appraiseDetailLiveData.value = entity.data
        } catch (e: Exception) {
            // Setting a LiveData value off the main thread throws, and such errors land here.
            processRuntimeException(e)
        }
    } else {
        ToastUtil.showToastShort(entity.message)
        errorLiveData.value = LiveDataErrorBean("getAppraiseDetail", entity)
    }
}
