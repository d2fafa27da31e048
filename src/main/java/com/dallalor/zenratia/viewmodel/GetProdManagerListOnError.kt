/*
 * Ignores manager-list request errors, so prodManagerLiveData keeps its previous value.
 */
package com.dallalor.zenratia.viewmodel

object GetProdManagerListOnError : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        //忽略异常
    }
}
