/*
 * Fetches an exercise card with the given params and posts its data to exerciseCardLiveData. A
 * failed response, or a successful one with no data, is reported to errorLiveData under the
 * "getExerciseCard" tag. For one study type the card's date is overwritten with the caller's date
 * first.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

internal suspend fun ExerciseViewModel.getExerciseCardCall(
    params: HashMap<String, String>,
    studyType: String,
    date: String
) {
    val entity = exerciseRepository.getExerciseCard(params)
    if (entity.isSuccess()) {
        try {
            // A success with null data counts as a failure: toast, error posted, and the return
            // leaves exerciseCardLiveData unchanged.
            if (entity.data == null) {
                ToastUtil.showToastShort("数据获取失败")
                this.errorLiveData.value = LiveDataErrorBean(
                    "getExerciseCard", entity
                )
                return
            }

            // Only when studyType is "6" is the passed date copied onto the card before posting.
            // Any other type keeps the returned date.
            if (studyType == "6") {
                entity.data.date = date
            }

            this.exerciseCardLiveData.value = entity.data
        } catch (e: Exception) {
            this.processRuntimeException(e)
        }
    } else {
        AppUtil.showRespMsgAndCode(entity)
        this.errorLiveData.value = LiveDataErrorBean(
            "getExerciseCard",
            entity
        )
    }
}
