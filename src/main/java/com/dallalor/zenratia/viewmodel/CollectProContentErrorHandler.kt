/*
 * Handles a thrown exception from collect or uncollect by toasting it and posting the same
 * "collectProContent" tag that the block uses for server failures.
 */
package com.dallalor.zenratia.viewmodel

internal class CollectProContentErrorHandler(private val model: ProductViewModel) :
    (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        model.showErrorToast(it)
        model.errorLiveData.value = "collectProContent"
    }
}
