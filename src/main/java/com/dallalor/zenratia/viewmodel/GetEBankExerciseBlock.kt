/*
 * Fetches one exercise by ID and publishes the first item returned to the view model; if the
 * request fails or returns nothing, it posts an error bean tagged "getEBankExercise" instead.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

//具体要执行的 suspend 代码块
internal class GetEBankExerciseBlock(
    private val exerciseID: String,
    private val viewModel: EBankViewModel
) {
    suspend operator fun invoke() {
        // The repository only takes a list, so the single ID is wrapped in a list of one.
        val exerciseIDs = arrayListOf(exerciseID)
        val respArrDataEntity = viewModel.eBankRepository.getEBankExercise(exerciseIDs)
        if (respArrDataEntity.isSuccess) {
            try {
                // A successful response with null or empty data still ends as an error. If two
                // items come back, only the first is published.
                if (!respArrDataEntity.data.isNullOrEmpty()) {
                    viewModel.eBankExerciseLiveData.value = respArrDataEntity.data?.get(0)
                } else {
                    viewModel.errorLiveData.value = LiveDataErrorBean("getEBankExercise", respArrDataEntity)
                }
            } catch (t: Exception) {
                viewModel.processRuntimeException(t)
            }
        } else {
            AppUtil.showRespMsgAndCode(respArrDataEntity)
            viewModel.errorLiveData.value = LiveDataErrorBean("getEBankExercise", respArrDataEntity)
        }
    }
}
