/*
 * Loads a paper's intro and publishes it, unless it has no questions and no type text, which is
 * reported as a paper error instead.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal suspend fun PaperViewModel.getPaperIntroBody(paperID: String) {
    val paperIntro = paperRepository.getPaperIntro(paperID)
    if (paperIntro.questionCount <= 0 && (paperIntro.paperTypeTextMold?.length ?: 0) <= 0) {
        errorLiveData.value = LiveDataErrorBean("getPaperIntro", "0", "试卷异常")
        return
    }

    try {
        paperIntroLiveData.value = paperIntro
    } catch (e: Exception) {
        processRuntimeException(e)
    }
}
