/*
 * Fetches a paper's question structure from the view model's repository by URL. It copies each
 * group's structureName and structureDescription onto that group's first question, records the URL
 * in the result and publishes it to paperQuestionInfoLiveData.
 */
package com.dallalor.zenratia.viewmodel

/**
 * @param viewModel KaoShiViewModel
 * @param url String 试卷地址
 */
internal class PaperStructQuestionLoader(
    private val viewModel: KaoShiViewModel,
    private val url: String
) {
    suspend operator fun invoke() {
        // This call sits outside the try, so its exceptions reach the caller instead of
        // processRuntimeException.
        val entity = viewModel.kaoShiRepository.getPaperStructQuestion(url)
        try {
            // Null groups, null or empty question lists and a null first question are skipped, so
            // only non-null first questions get labels.
            entity.structure?.forEach {
                it?.let { structBean ->
                    //把大题名称和说明设置到该组第一道题上
                    structBean.questions?.let { questions ->
                        if (questions.isNotEmpty()) {
                            questions.first()?.let { question ->
                                question.structureName = structBean.structureName
                                question.structureDescription = structBean.structureDescription
                            }
                        }
                    }
                }
            }
            //记录试卷地址
            entity.paperUrl = url
            viewModel.paperQuestionInfoLiveData.value = entity
        } catch (e: Exception) {
            // Failures while labelling or publishing are passed to the view model instead of being
            // rethrown.
            viewModel.processRuntimeException(e)
        }
    }
}
