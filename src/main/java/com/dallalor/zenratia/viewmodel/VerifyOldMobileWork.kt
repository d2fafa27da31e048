package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean

internal suspend fun LoginViewModel.verifyOldMobileWork(params: HashMap<String, String>) {
    loginRepository.verifyOldMobile(params).let { entity ->
        if (entity.isSuccess) {
            try {
                // The cast lets entity.data of any type, including null, be assigned. Generics are
                // erased, so nothing checks it at runtime.
                @Suppress("UNCHECKED_CAST")
                (verifyOldMobileLiveData as MutableLiveData<Any?>).value = entity.data
            } catch (e: Exception) {
                processRuntimeException(e)
            }
        } else {
            ToastUtil.showToastShort(entity.message)
            errorLiveData.value = LiveDataErrorBean("verifyOldMobile", entity)
        }
    }
}
