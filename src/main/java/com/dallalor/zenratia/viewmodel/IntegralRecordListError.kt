/*
 * Toasts a thrown integral-record-list failure and posts it under the getIntegralRecordList tag.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

fun UserViewModel.integralRecordListError(error: Throwable) {
    showErrorToast(error)
    errorLiveData.value = LiveDataErrorBean("getIntegralRecordList", error)
}
