/*
 * Toasts a thrown form-detail failure and posts it as a getFormDetail error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

fun UserViewModel.formDetailError(error: Throwable) {
    showErrorToast(error)
    errorLiveData.value = LiveDataErrorBean("getFormDetail", error)
}
