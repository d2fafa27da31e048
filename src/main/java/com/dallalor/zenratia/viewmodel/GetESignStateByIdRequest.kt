/*
 * Fetches the e-sign state for ID and counts it as signed only when fileUrl is present and
 * non-empty. In that case it publishes the data and posts an esign_agreement_success event with a
 * null payload.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.data.EventEntity
import com.dallalor.zenratia.bean.LiveDataErrorBean
import org.greenrobot.eventbus.EventBus

suspend fun UserViewModel.getESignStateByIdRequest(ID: String) {
    val entity = userRepository.getESignStateById(ID)

    // A successful response with a null or empty fileUrl also takes the else branch. That branch
    // posts the error bean but shows no toast.
    if (entity.isSuccess() && entity.data?.fileUrl != null && entity.data?.fileUrl?.isNotEmpty()!!) {
        try {
            eSignedFileLiveData.value = entity.data
            EventBus.getDefault().post(EventEntity("esign_agreement_success", null))
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        errorLiveData.value = LiveDataErrorBean("getESignStateById", entity)
    }

}
