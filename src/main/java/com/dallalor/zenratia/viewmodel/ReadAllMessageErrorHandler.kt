/*
 * Error callback for the read-all-messages request; it receives the Throwable and does nothing
 * with it.
 */
package com.dallalor.zenratia.viewmodel

internal object ReadAllMessageErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
    }
}
