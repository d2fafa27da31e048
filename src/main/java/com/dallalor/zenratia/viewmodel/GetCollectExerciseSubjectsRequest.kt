/*
 * Fetches collected exercise subjects from userRepository with the given params and publishes the
 * data on success. A non-success response shows its message as a short toast and posts an error
 * bean tagged getCollectExerciseSubjects.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean

suspend fun UserViewModel.getCollectExerciseSubjectsRequest(params: HashMap<String, String>) {
    val entity = userRepository.getCollectExerciseSubject(params)

    if (entity.isSuccess()) {
        try {
            collectExerciseSubjectsLiveData.value = entity.data
        } catch (e: Exception) {
            // An exception while publishing goes to processRuntimeException, so it does not escape
            // this suspend call.
            processRuntimeException(e)
        }
    } else {
        ToastUtil.showToastShort(entity.message)
        errorLiveData.value = LiveDataErrorBean("getCollectExerciseSubjects", entity)
    }
}
