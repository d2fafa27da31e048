/*
 * Posts a fixed label for the study-list request, ignoring the exception's details.
 */
package com.dallalor.zenratia.viewmodel

class StudyListErrorHandler(private val model: ProductViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        model.errorLiveData.value = "getStudyList"
    }
}
