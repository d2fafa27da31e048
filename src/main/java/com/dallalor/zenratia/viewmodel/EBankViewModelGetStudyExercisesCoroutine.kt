/*
 * Fetches question IDs for a study session and, once a flow ID for the content is obtained,
 * publishes the parameters for opening the exercise screen. invoke first asks eBankRepository for
 * questions. It then asks paperRepository for a flow ID keyed by contentID with contentType "8".
 * Only when both succeed does it pack the IDs, the flow ID and the constructor's fields into one
 * bean on studyExercisesLiveData. Every other branch posts a LiveDataErrorBean tagged
 * "getStudyExercises" on errorLiveData, so observers must watch both streams.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainParamBean
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.ExerciseSPUtil

internal class EBankViewModelGetStudyExercisesCoroutine(private val viewModel: EBankViewModel,
                                                        private val provinceID: String,
                                                        private val studyType: String,
                                                        private val subjectID: String,
                                                        private val structureID: String,
                                                        private val contentID: String,
                                                        private val structureName: String?) {

    /**
     * Because this assigns LiveData.value directly, it must resume on the main thread or those
     * assignments throw.
     */
    suspend operator fun invoke() {
        //直接从服务器获取试题
        val exerciseSize = ExerciseSPUtil.getInteger("exerciseSize", 10)
        val exerciseIDs = viewModel.eBankRepository.getQuestions(
            provinceID, studyType, subjectID, structureID, exerciseSize)
        if(exerciseIDs.isSuccess) {
            try {
                // A successful reply with null or empty data counts as failure, and return skips
                // the flow ID request.
                if(exerciseIDs.data.isNullOrEmpty()) {
                    viewModel.errorLiveData.value = LiveDataErrorBean("getStudyExercises", exerciseIDs)
                    ToastUtil.showToastShort("没有试题")
                    return
                }
                val paramsMap = NetPkgUtil.generateMap()
                paramsMap["contentID"] = contentID
                paramsMap["contentType"] = "8"
                try {
                    // Exceptions thrown here land in the catch below, which posts the exception
                    // itself rather than a response.
                    val flowResp = viewModel.paperRepository.getStudyFlowID(paramsMap)
                    if(flowResp.isSuccess) {
                        val flowData = flowResp.data
                        val flowID = flowData?.get("flowID")
                        if (!flowID.isNullOrEmpty()) {
                            try {
                                // run returns the bean through the trailing this; the qualified
                                // this is needed because the bean has properties with the same
                                // names.
                                val paramBean = ExerciseMainParamBean().run {
                                    this.exerciseIDs = exerciseIDs.data
                                    this.studyType = this@EBankViewModelGetStudyExercisesCoroutine.studyType
                                    this.flowID = flowID
                                    paperName = structureName
                                    this.structureID = this@EBankViewModelGetStudyExercisesCoroutine.structureID
                                    subjectID = this@EBankViewModelGetStudyExercisesCoroutine.subjectID
                                    this
                                }
                                viewModel.studyExercisesLiveData.value = paramBean
                            } catch (ex: Exception) {
                                viewModel.processRuntimeException(ex)
                                viewModel.errorLiveData.value = LiveDataErrorBean("getStudyExercises", exerciseIDs)
                            }
                        } else {
                            ToastUtil.showToastShort("流程ID返回为空")
                            viewModel.errorLiveData.value = LiveDataErrorBean("getStudyExercises", exerciseIDs)
                        }
                    } else {
                        AppUtil.showRespMsgAndCode(flowResp)
                        // This branch posts the flow response, while the empty-flow branch above
                        // posts the question response.
                        viewModel.errorLiveData.value = LiveDataErrorBean("getStudyExercises", flowResp)
                    }
                } catch (ex: Exception) {
                    viewModel.showErrorToast(ex)
                    viewModel.errorLiveData.value = LiveDataErrorBean("getStudyExercises", ex)
                }
            } catch (ex: Exception) {
                viewModel.processRuntimeException(ex)
                viewModel.errorLiveData.value = LiveDataErrorBean("getStudyExercises", exerciseIDs)
            }
        } else {
            AppUtil.showRespMsgAndCode(exerciseIDs)
            viewModel.errorLiveData.value = LiveDataErrorBean("getStudyExercises", exerciseIDs)
        }
    }
}
