/*
 * Fetches several exercises by ID and publishes the returned data as it is, even when it is null
 * or empty. A failed response shows its message and code, then posts an error tagged
 * "getEBankExercises".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

//具体要执行的 suspend 代码块
internal class GetEBankExercisesBlock(
    private val viewModel: EBankViewModel,
    private val exerciseIDs: List<String>
) {
    suspend operator fun invoke() {
        val respArrDataEntity = viewModel.eBankRepository.getEBankExercises(exerciseIDs)
        if (respArrDataEntity.isSuccess) {
            // Only the publish step is guarded. An exception from the repository call itself is
            // not caught here and leaves invoke.
            try {
                viewModel.eBankExercisesLiveData.value = respArrDataEntity.data
            } catch (t: Exception) {
                viewModel.processRuntimeException(t)
            }
        } else {
            AppUtil.showRespMsgAndCode(respArrDataEntity)
            viewModel.errorLiveData.value = LiveDataErrorBean("getEBankExercises", respArrDataEntity)
        }
    }
}
