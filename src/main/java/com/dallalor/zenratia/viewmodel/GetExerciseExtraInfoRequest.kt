/*
 * Fetches an exercise's extra information, tags it with the given exerciseID and publishes it to
 * exerciseExtraInfoLiveData; a failed response shows its message and code and goes to
 * errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

/**
 * 获取习题扩展信息
 */
internal suspend fun PaperViewModel.getExerciseExtraInfoRequest(
    params: HashMap<String, String>,
    exerciseID: String
) {
    val entity = paperRepository.getExerciseExtraInfo(params)
    if (entity.isSuccess) {
        try {
            // When data is null the tag is skipped and null is still published.
            entity.data?.exerciseID = exerciseID
            exerciseExtraInfoLiveData.value = entity.data
        } catch (e: Exception) {
            processRuntimeException(e)
        }
    } else {
        AppUtil.showRespMsgAndCode(entity)
        errorLiveData.value = LiveDataErrorBean("getExerciseExtraInfo", entity)
    }
}
