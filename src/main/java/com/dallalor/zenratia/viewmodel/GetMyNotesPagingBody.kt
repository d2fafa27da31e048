/*
 * Loads one page of notes, publishing the whole response payload on success, or toasting the
 * server message and posting a tagged error on failure.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import java.util.HashMap

//获取笔记
internal suspend fun PaperViewModel.getMyNotesPagingBody(params: HashMap<String, String>) {

    val result = paperRepository.getMyNotes(params)
    if (result.isSuccess) {
        try {
            myNotePagingLiveData.value = result.data//所有笔记
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        ToastUtil.showToastShort(result.message)
        // The tag tells observers which request failed.
        errorLiveData.value = LiveDataErrorBean("getMyNotesPaging", result)
    }

}
