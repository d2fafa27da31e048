/*
 * Handles a thrown failure of the sub-product request by toasting it and posting it under the tag
 * the action uses.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

class GetStudySubProdInfoErrorHandler(private val viewModel: StudyViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        viewModel.showErrorToast(it)
        viewModel.errorLiveData.value = LiveDataErrorBean("getStudySubProdInfo", it)
    }
}
