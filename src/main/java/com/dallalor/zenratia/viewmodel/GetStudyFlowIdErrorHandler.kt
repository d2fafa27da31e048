/*
 * Reports an exception thrown by the study flow ID request as a toast and as an error tagged
 * getStudyFlowID, the tag also used for failed responses.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

/**
 * 获取学习流水号的异常处理
 */
class GetStudyFlowIdErrorHandler(private val model: PaperViewModel) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        model.run {
            showErrorToast(throwable)
            errorLiveData.value = LiveDataErrorBean("getStudyFlowID", throwable)
        }
    }

}
