/*
 * For any thrown error, posts false to isRegisterLiveData, with no toast or error event.
 */
package com.dallalor.zenratia.viewmodel

internal class IsRegisterOnError(private val model: LoginViewModel): (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        model.isRegisterLiveData.value = false
    }
}
