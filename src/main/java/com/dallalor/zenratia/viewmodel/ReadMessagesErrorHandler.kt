/*
 * Error callback for the read-messages request; it receives the Throwable and does nothing with
 * it.
 */
package com.dallalor.zenratia.viewmodel

internal object ReadMessagesErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
    }
}
