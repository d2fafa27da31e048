/*
 * Handles a failure by setting the view model's errorLiveData to the throwable's message.
 */
package com.dallalor.zenratia.viewmodel

internal class SearchStudyListError(private val model: ProductViewModel) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        model.errorLiveData.value = throwable.message
    }
}
