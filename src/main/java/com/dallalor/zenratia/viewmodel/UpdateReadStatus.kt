/*
 * Sends a read-status update. On success it removes checked items from the caller's list in place,
 * then posts the builder and toasts. On failure it only toasts the message.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.StudyBean

suspend fun ProductViewModel.updateReadStatus(params: HashMap<String, String>, arr: ArrayList<StudyBean>, sb: StringBuilder) {
    val r = repository.updateStudyStatus(params)
    if (r.isSuccess) {
        // Going from the end keeps each removal from shifting indices not yet visited. For
        // example, with size 3 and items 0 and 2 checked, index 2 goes first, then 0.
        for (i in (arr.size - 1) downTo 0) {
            if (arr[i].isChecked) arr.removeAt(i)
        }
        markReadLiveData.value = sb
        ToastUtil.showToastShort("标记成功")
    } else {
        ToastUtil.showToastShort(r.msg)
    }
}
