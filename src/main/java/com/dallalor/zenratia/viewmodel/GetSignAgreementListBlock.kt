/*
 * Loads the sign-agreement list and publishes only a non-empty nested list to
 * signAgreementsLiveData. Every other outcome posts a getSignAgreementList error bean, and only a
 * server failure also shows a toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import java.util.HashMap

suspend fun UserViewModel.getSignAgreementListBlock(params: HashMap<String, String>) {
        val entity = userRepository.getSignAgreementList(params)
        // The list sits one level down in the payload, so a null payload or a null list both give
        // null here.
        val data = entity.data?.data
        // For example, a successful response with zero agreements fails this check and takes the
        // error branch.
        if (entity.isSuccess() && data != null && data.isNotEmpty()) {
            try {
                signAgreementsLiveData.value = data
            } catch (e: Exception) {
                processRuntimeException(e)
            }
        } else {
            // an empty list is reported as an error without a toast
            if (!entity.isSuccess()){
                ToastUtil.showToastShort(entity.message)
            }
            errorLiveData.value = LiveDataErrorBean("getSignAgreementList", entity)
        }
    }
