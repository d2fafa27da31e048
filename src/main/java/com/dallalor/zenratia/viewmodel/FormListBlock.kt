/*
 * Loads the form list with a filter map that the caller builds and that goes straight to the
 * repository. It publishes the data on success, or toasts and posts a getFormList error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import java.util.HashMap

suspend fun UserViewModel.formListBlock(filterMap: HashMap<String, String>) {
    val entity = userRepository.getFormList(filterMap)
    if (entity.isSuccess()) {
        try {
            formListLiveData.value = entity.data
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        ToastUtil.showToastShort(entity.message)
        errorLiveData.value = LiveDataErrorBean("getFormList", entity)
    }
}
