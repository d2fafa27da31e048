/*
 * Posts teacher details on success. On failure it toasts the message and posts the whole result as
 * the error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil

suspend fun ProductViewModel.fetchTeacherDetail(params: HashMap<String, String>) {
    val r = repository.getTeacherDetail(params)
    if (r.isSuccess) {
        teacherDetailLiveData.value = r.data
    } else {
        ToastUtil.showToastShort(r.msg)
        errorLiveData.value = r
    }
}
