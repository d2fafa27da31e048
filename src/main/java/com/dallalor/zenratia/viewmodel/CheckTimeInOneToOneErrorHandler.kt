/*
 * On any throwable, posts a fixed string to checkOneToOneLiveData rather than errorLiveData, so
 * that observer gets a String instead of a response.
 */
package com.dallalor.zenratia.viewmodel

internal class CheckTimeInOneToOneErrorHandler(private val model: ProductViewModel) :
    (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        model.checkOneToOneLiveData.value = "checkOnoToOneLiveData"
    }
}
