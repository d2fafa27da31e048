/*
 * Loads the exercise structure for a province, study type and subject. The data is published only
 * when the response succeeds and its structure is non-empty. Otherwise an error bean tagged
 * "getExerciseStructure" is posted, and if the request itself failed, its message and code are
 * shown first.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil

//具体要执行的 suspend 代码块
internal class GetExerciseStructureBlock(
    private val viewModel: EBankViewModel,
    private val provinceID: String,
    private val studyType: String,
    private val subjectID: String
) {
    suspend operator fun invoke() {
        val respEntity = viewModel.eBankRepository.getExerciseStructure(provinceID, studyType, subjectID)
        if (respEntity.isSuccess) {
            try {
                val exerciseStructureEntity = respEntity.data
                // A null data object and an empty structure both go to the error branch, even
                // though isSuccess was true.
                if (!exerciseStructureEntity?.structure.isNullOrEmpty()) {
                    viewModel.exerciseStructureLiveData.value = respEntity.data
                } else {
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
