/*
 * Loads a province's daily exercises for a date, then fetches the full exercises for their
 * question IDs and attaches each one to its matching daily entry before publishing the list to
 * dailyExercisesLiveData. A failed response from either request shows its message and posts an
 * error tagged getDailyExercise. An exception from the second fetch is toasted and posted under
 * the same tag.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.ExerciseItemBean
import com.dallalor.zenratia.entity.RespArrDataEntity
import com.dallalor.zenratia.util.AppUtil

internal suspend fun EBankViewModel.getDailyExerciseBody(provinceID: String, date: String) {
    val resp = eBankRepository.getDailyExercise(provinceID, date)
    if (!resp.isSuccess()) {
        AppUtil.showRespMsgAndCode(resp)
        errorLiveData.value = LiveDataErrorBean("getDailyExercise", resp)
        return
    }
    // Null and empty question IDs are skipped, so ids holds only values usable for the second
    // request; duplicates are kept.
    val ids = arrayListOf<String>()
    try {
        resp.data?.map {
            if (it.questionID != null) {
                if (it.questionID.isNotEmpty()) {
                    ids.add(it.questionID)
                }
            }
        }
    } catch (e: Exception) {
        processRuntimeException(e)
    }
    // No usable ID, including null data, ends the load with an error even though the first
    // response succeeded.
    if (ids.isEmpty()) {
        errorLiveData.value = LiveDataErrorBean("getDailyExercise", resp)
        return
    }
    try {
        val exercisesResp: RespArrDataEntity<ExerciseItemBean> = eBankRepository.getEBankExercises(ids)
        if (exercisesResp.isSuccess()) {
            try {
                // attach each fetched exercise to the daily entry with the same question ID
                resp.data?.forEach { dailyExercise ->
                    val expected = dailyExercise.questionID
                    // Every daily entry scans every fetched exercise; an entry with no match keeps
                    // its question, and with duplicate IDs the last match wins.
                    exercisesResp.data?.forEach { exercise ->
                        if (expected == exercise.ID) {
                            dailyExercise.question = exercise
                        }
                    }
                }
                dailyExercisesLiveData.value = resp.data
            } catch (e: Exception) {
                processRuntimeException(e)
            }
        } else {
            AppUtil.showRespMsgAndCode(exercisesResp)
            errorLiveData.value = LiveDataErrorBean("getDailyExercise", exercisesResp)
        }
    } catch (e: Exception) {
        showErrorToast(e)
        errorLiveData.value = LiveDataErrorBean("getDailyExercise", e)
    }
}
