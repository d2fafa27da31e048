/*
 * Posts the exception's message, possibly null, as the teachers error.
 */
package com.dallalor.zenratia.viewmodel

class TeachersErrorHandler(private val model: ProductViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        model.errorLiveData.value = it.message
    }
}
