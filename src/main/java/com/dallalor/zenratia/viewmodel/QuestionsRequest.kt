/*
 * Requests questions for a province, study type, subject and structure with the given size, and
 * publishes the returned data to exerciseIDsLiveData. A response that is not successful is shown
 * through AppUtil and posted to errorLiveData under getQuestions.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

internal suspend fun EBankViewModel.requestQuestions(provinceID: String, studyType: String, subjectID: String,
                                                     structureID: String, size: Int) {
    val entity = eBankRepository.getQuestions(provinceID, studyType, subjectID, structureID, size)
    if (entity.isSuccess()) {
        try {
            // Null or empty data on a successful response is posted as an error and shown as a
            // short toast, not as the response message.
            if (entity.data.isNullOrEmpty()) {
                errorLiveData.value = LiveDataErrorBean("getQuestions", entity)
                ToastUtil.showToastShort("没有试题")
            } else {
                exerciseIDsLiveData.value = entity.data
            }
        } catch (e: Exception) {
            // Exceptions while publishing are passed to processRuntimeException without a tag.
            processRuntimeException(e)
        }
    } else {
        AppUtil.showRespMsgAndCode(entity)
        errorLiveData.value = LiveDataErrorBean("getQuestions", entity)
    }
}
