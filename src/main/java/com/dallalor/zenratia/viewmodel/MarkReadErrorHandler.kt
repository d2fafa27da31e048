/*
 * Posts the thrown error's message, which may be null, as the mark-read error.
 */
package com.dallalor.zenratia.viewmodel

class MarkReadErrorHandler(private val model: ProductViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        model.errorLiveData.value = it.message
    }
}
