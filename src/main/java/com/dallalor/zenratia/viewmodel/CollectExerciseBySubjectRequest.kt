/*
 * Loads collected exercises for a subject from params. On success it publishes the data to
 * collectSubjectExLiveData. On failure it toasts the server message and posts the response to
 * errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean

    suspend fun UserViewModel.collectExerciseBySubjectRequest(params: HashMap<String, String>) {
        // params goes to the repository as given, and this function adds nothing to it.
        val entity = userRepository.getCollectExerciseBySubject(params)
        if (entity.isSuccess()) {
            try {
                collectSubjectExLiveData.value = entity.data
            } catch (e: Exception) {
                // Only exceptions raised while assigning the LiveData value are caught here.
                processRuntimeException(e)
            }
        } else {
            ToastUtil.showToastShort(entity.message)
            errorLiveData.value = LiveDataErrorBean("getCollectExerciseBySubject", entity)
        }
    }
