/*
 * Follows the same flow as the province-based structure load, but asks the repository by URL. A
 * non-empty structure is published; anything else posts an error tagged "getExerciseStructure".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

//具体要执行的 suspend 代码块
internal class GetExerciseStructureByUrlBlock(
    private val viewModel: EBankViewModel,
    private val url: String
) {
    suspend operator fun invoke() {
        val respEntity = viewModel.eBankRepository.getExerciseStructure(url)
        if (respEntity.isSuccess) {
            try {
                val exerciseStructureEntity = respEntity.data
                if (!exerciseStructureEntity?.structure.isNullOrEmpty()) {
                    viewModel.exerciseStructureLiveData.value = respEntity.data
                } else {
                    // This uses the same tag as the province-based load, so an observer that
                    // checks only the tag cannot tell which of the two requests failed.
                    viewModel.errorLiveData.value = LiveDataErrorBean("getExerciseStructure", respEntity)
                }
            } catch (t: Exception) {
                viewModel.processRuntimeException(t)
            }
        } else {
            AppUtil.showRespMsgAndCode(respEntity)
            viewModel.errorLiveData.value = LiveDataErrorBean("getExerciseStructure", respEntity)
        }
    }
}
