/*
 * On failure, shows an error toast first, then sets errorLiveData to the throwable's message.
 */
package com.dallalor.zenratia.viewmodel

internal class SubmitAppraiseError(private val model: ProductViewModel) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        model.showErrorToast(throwable)
        model.errorLiveData.value = throwable.message
    }
}
