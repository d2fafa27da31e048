/*
 * Toasts the throwable through the model and posts its message, which may be null, to
 * errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

internal class CollectProductErrorHandler(private val model: ProductViewModel) :
    (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        model.showErrorToast(it)
        model.errorLiveData.value = it.message
    }
}
