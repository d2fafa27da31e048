/*
 * Loads a paper's detail, drops structure groups without questions, copies group names and
 * descriptions onto first questions, then publishes the result to paperQuestionInfoLiveData. The
 * repository call sits outside the try, so anything it throws leaves this function; errors during
 * the post-processing go to processRuntimeException with the paper ID.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.entity.PaperQuestionInfo

internal suspend fun EBankViewModel.requestPaperDetail(paperID: String) {
    val paperQuestionInfo: PaperQuestionInfo = eBankRepository.getPaperDetail(paperID)
    try {
        // Drop structure groups that have no questions
        if (!paperQuestionInfo.structure.isNullOrEmpty()) {
            // Walks backwards so that removeAt only shifts entries already visited. For example,
            // with groups [A, empty, C]: i=2 keeps C, i=1 removes the empty group and C moves to
            // index 1, and i=0 keeps A.
            for (i in paperQuestionInfo.structure.size - 1 downTo 0) {
                if (paperQuestionInfo.structure[i].questions.isNullOrEmpty()) {
                    paperQuestionInfo.structure.removeAt(i)
                }
            }
        }
        // Counts the groups left after pruning, or 0 if structure is null or was emptied.
        val count = if (paperQuestionInfo.structure.isNullOrEmpty()) {
            0
        } else {
            paperQuestionInfo.structure.size
        }
        // Tag the first question of each group with the group's name and description
        if ("paper" == paperQuestionInfo.paperTypeTextMold || count > 1) {
            paperQuestionInfo.structure?.forEach {
                if (!it?.questions.isNullOrEmpty()) {
                    it?.questions?.first()?.apply {
                        structureName = it.structureName
                        structureDescription = it.structureDescription
                    }
                }
            }
        }
        paperQuestionInfoLiveData.value = paperQuestionInfo
    } catch (e: Exception) {
        processRuntimeException(e, "getPaperDetail", "paperID:$paperID")
    }
}
