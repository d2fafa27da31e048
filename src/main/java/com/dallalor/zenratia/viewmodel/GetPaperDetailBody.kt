/*
 * Loads a paper's sections, drops those with no questions, labels each section's first question
 * with its name and description, and publishes the result; failures go to processRuntimeException
 * with the paper ID.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.entity.PaperQuestionInfo

//根据试卷ID获取所有的QuestionID
internal suspend fun PaperViewModel.getPaperDetailBody(paperID: String) {
    val paperQuestionInfo: PaperQuestionInfo = paperRepository.getPaperDetail(paperID)

    try {

        //去掉无效的标题
        if (!paperQuestionInfo.structure.isNullOrEmpty()) {
            // Walking backwards keeps removeAt from shifting indexes not yet visited: with
            // sections [A, empty, C], removing index 1 leaves A still at index 0.
            for (i in paperQuestionInfo.structure.size - 1 downTo 0) {
                if (paperQuestionInfo.structure[i].questions.isNullOrEmpty()) {
                    paperQuestionInfo.structure.removeAt(i)
                }
            }
        }

        val structureSize = if (paperQuestionInfo.structure.isNullOrEmpty()) {
            0
        } else {
            paperQuestionInfo.structure?.size
        }
        //但凡是试卷，都显示标题和介绍
        if ("paper" == paperQuestionInfo.paperTypeTextMold || structureSize ?: 0 > 1) {
            paperQuestionInfo.structure?.forEach { structure ->
                structure?.questions?.let { questions ->
                    if (questions.isNotEmpty()) {
                        val exerciseItemBeans = questions
                        exerciseItemBeans.first()?.structureName = structure.structureName//第一题添加标题
                        exerciseItemBeans.first()?.structureDescription = structure.structureDescription//第一题添加介绍
                    }
                }
            }
        }

        paperQuestionInfoLiveData.value = paperQuestionInfo
    } catch (e: Exception) {
        processRuntimeException(e, "getPaperDetail", "paperID:$paperID")
    }

}
