/*
 * Filters the user's exercise notes through the repository. On success the inner note list goes to
 * searchNotesLiveData; on failure the message is toasted and an error tagged searchExerciseNotes
 * is posted.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean

/**
 * 筛选我的学析
 */
suspend fun searchExerciseNotesBlock(model: PaperViewModel, params: HashMap<String, String>) {
    val entity = model.paperRepository.getMyNotes(params)
    if (entity.isSuccess()) {
        try {
            // Either level of data may be null, which posts null.
            model.searchNotesLiveData.value = entity.data?.data
        } catch (e: Exception) {
            model.processRuntimeException(e)
        }
    } else {
        ToastUtil.showToastShort(entity.message)
        model.errorLiveData.value = LiveDataErrorBean("searchExerciseNotes", entity)
    }
}
