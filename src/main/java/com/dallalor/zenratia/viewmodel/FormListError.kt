/*
 * Toasts a thrown form-list failure and posts it as a getFormList error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

fun UserViewModel.formListError(error: Throwable) {
    showErrorToast(error)
    errorLiveData.value = LiveDataErrorBean("getFormList", error)
}
